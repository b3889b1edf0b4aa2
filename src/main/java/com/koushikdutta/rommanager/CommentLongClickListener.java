/*
 * On a long press of a comment, opens a one-item menu. The choice goes to BlockUserClickListener
 * along with the pressed position and the blocked-users map.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import org.json.JSONObject;

class CommentLongClickListener implements AdapterView.OnItemLongClickListener {
    final RomDetails owner;
    private final ArrayAdapter adapter;
    private final JSONObject blockedUsers;

    CommentLongClickListener(RomDetails owner, ArrayAdapter adapter, JSONObject blockedUsers) {
        this.owner = owner;
        this.adapter = adapter;
        this.blockedUsers = blockedUsers;
    }

    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
        // prompt to block the user
        AlertDialog.Builder builder = new AlertDialog.Builder(owner.list);
        // The menu's only entry is the block-user label. BlockUserClickListener ignores the chosen
        // index and acts on the captured position instead.
        builder.setItems(new String[] {
                owner.list.getString(R.string.block_user)
        }, new BlockUserClickListener(this, adapter, position, blockedUsers));

        builder.create().show();

        // Returning true marks the long press as consumed, so it is not also handled as a plain
        // item click.
        return true;
    }
}
