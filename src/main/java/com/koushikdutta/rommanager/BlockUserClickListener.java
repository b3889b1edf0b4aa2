/*
 * Acts on the block choice from a comment's long-press menu. It marks the comment's user in the
 * blocked-users map, saves the whole map as JSON text under blocked_users, and removes the comment
 * from the list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

class BlockUserClickListener implements DialogInterface.OnClickListener {
    final CommentLongClickListener owner;
    private final ArrayAdapter adapter;
    private final int position;
    private final JSONObject blockedUsers;

    BlockUserClickListener(CommentLongClickListener owner, ArrayAdapter adapter, int position, JSONObject blockedUsers) {
        this.owner = owner;
        this.adapter = adapter;
        this.position = position;
        this.blockedUsers = blockedUsers;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The position was captured when the menu opened, so it indexes the adapter as it was at
        // that time.
        JSONObject comment = (JSONObject)adapter.getItem(position);
        try {
            // getString throws when the comment has no user field. The catch then skips the save
            // and the removal, so the list stays unchanged.
            blockedUsers.put(comment.getString("user"), true);
            // The whole map is rewritten on each block, so the stored string holds every user
            // added to this map so far.
            SettingsDb.getInstance(owner.owner.list).putString("blocked_users", blockedUsers.toString());
            adapter.remove(comment);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
