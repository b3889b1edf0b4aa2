/*
 * Handles the server reply to a posted comment. It stores the parsed result as the owning
 * RomDetails' cachedRatings, builds a comment object from that result, and inserts it at the top
 * of the list. The owner chain reaches RomDetails through PostCommentConfirmListener and
 * PostCommentClickListener.
 */
package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

class PostCommentCallback implements DownloadProgressCallback {
    final PostCommentConfirmListener owner;
    private final TextView statusView;
    private final ListView commentList;
    private final ArrayAdapter commentAdapter;

    PostCommentCallback(PostCommentConfirmListener owner, TextView statusView, ListView commentList, ArrayAdapter commentAdapter) {
        this.owner = owner;
        this.statusView = statusView;
        this.commentList = commentList;
        this.commentAdapter = commentAdapter;
    }

    public boolean isActive() {
        return owner.owner.owner.list.active;
    }
    public void onResponse(String filename) {
        try {
            owner.owner.owner.cachedRatings = new JSONObject(FileUtils.readFile(filename)).getJSONObject("result");
            JSONObject commentObj = new JSONObject();
            // Missing fields get defaults: the comment falls back to a fixed text, the nickname to
            // the anonymous string, and the rating to 1.
            commentObj.put("comment", owner.owner.owner.cachedRatings.optString("comment", "Woot!"));
            commentObj.put("nickname", owner.owner.owner.cachedRatings.optString("nickname", owner.owner.owner.list.getString(R.string.anonymous)));
            commentObj.put("rating", owner.owner.owner.cachedRatings.optInt("rating", 1));
            // The status view is hidden and the list shown, since an empty or failed earlier load
            // may have left the list hidden.
            statusView.setVisibility(View.GONE);
            commentList.setVisibility(View.VISIBLE);
            commentAdapter.insert(commentObj, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            onError();
        }
    }
    /**
     * Unlike CommentsLoadCallback.onError, this leaves the list's visibility as it was.
     */
    public void onError() {
        statusView.setText(R.string.ratings_server_error);
    }
}
