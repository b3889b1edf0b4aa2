/*
 * Sends the typed comment to the ratings server when post is pressed. The reply goes to
 * PostCommentCallback, which updates the list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

class PostCommentConfirmListener implements DialogInterface.OnClickListener {
    final PostCommentClickListener owner;
    private final EditText commentInput;
    private final String ratingId;
    private final String registrationId;
    private final TextView statusView;
    private final ListView commentList;
    private final ArrayAdapter commentAdapter;

    PostCommentConfirmListener(PostCommentClickListener owner, String ratingId, EditText commentInput, String registrationId, TextView statusView, ListView commentList, ArrayAdapter commentAdapter) {
        this.owner = owner;
        this.commentInput = commentInput;
        this.ratingId = ratingId;
        this.registrationId = registrationId;
        this.statusView = statusView;
        this.commentList = commentList;
        this.commentAdapter = commentAdapter;
    }

    public void onClick(DialogInterface dialog, int which) {
        // The ratings category and this rating id are path segments, and the comment text and
        // registration id are query values. Each passes through Uri.encode, so spaces, slashes or
        // ampersands in them keep their place in the URL. The text is read when post is pressed.
        RomUtils.beginDownload(
                "http://reviews.example/ratings/" + Uri.encode(owner.owner.list.ratingsCategory) + "/" + Uri.encode(ratingId) + "?comment=" + Uri.encode(commentInput.getText().toString()) + "&registrationId=" + Uri.encode(registrationId),
                        owner.owner.list,
                        false,
                        new PostCommentCallback(this, statusView, commentList, commentAdapter));
    }
}
