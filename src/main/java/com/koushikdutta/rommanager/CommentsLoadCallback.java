/*
 * Fills the comment list and the overall rating once the ratings download has finished, reading
 * the saved file as JSON. The parsed result object is stored in owner.cachedRatings, which the
 * rating and comment listeners read later. Any parse failure goes to onError, which replaces the
 * list with an error message.
 */
package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

// called when the list of comments has been downloaded
class CommentsLoadCallback implements DownloadProgressCallback {
    final RomDetails owner;
    private final TextView statusView;
    private final ListView commentList;
    private final JSONObject blockedUsers;
    private final ArrayAdapter commentAdapter;
    private final RatingBar ratingBar;

    CommentsLoadCallback(RomDetails owner, TextView statusView, ListView commentList, JSONObject blockedUsers, ArrayAdapter commentAdapter, RatingBar ratingBar) {
        this.owner = owner;
        this.statusView = statusView;
        this.commentList = commentList;
        this.blockedUsers = blockedUsers;
        this.commentAdapter = commentAdapter;
        this.ratingBar = ratingBar;
    }

    public void onResponse(String filename) {
        try {
            // If the file is not valid JSON or has no result object, this line throws before the
            // assignment, so cachedRatings keeps its earlier value and onError runs.
            owner.cachedRatings = new JSONObject(FileUtils.readFile(filename)).getJSONObject("result");
            JSONArray comments = owner.cachedRatings.optJSONArray("comments");
            if (comments == null || comments.length() == 0) {
                statusView.setText(R.string.no_comments);
                commentList.setVisibility(View.GONE);
            }
            else {
                statusView.setVisibility(View.GONE);
                commentList.setVisibility(View.VISIBLE);
                for (int i = 0; i < comments.length(); i++) {
                    JSONObject comment = comments.getJSONObject(i);
                    // Comments from users with a true entry in blockedUsers are skipped. A comment
                    // with no user field is looked up as "nobody", so it is shown unless that key
                    // is blocked.
                    if (!blockedUsers.optBoolean(comment.optString("user", "nobody"))) {
                        commentAdapter.add(comment);
                    }
                }
            }
            // The rating is set after both branches, so it appears even when there are no
            // comments. A missing rating shows as zero.
            ratingBar.setRating(owner.cachedRatings.optInt("rating", 0));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            onError();
        }
    }

    /**
     * Mirrors the active flag of the list screen that owns these views.
     */
    public boolean isActive() {
        return owner.list.active;
    }

    /**
     * Hides the list and puts the server error text in the status view.
     */
    public void onError() {
        statusView.setText(R.string.ratings_server_error);
        commentList.setVisibility(View.GONE);
    }
}
