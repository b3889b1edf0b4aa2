/*
 * Runs when the post-comment button is tapped. Checks on license, login and an existing rating
 * must all pass before a multi-line dialog opens, prefilled with the user's earlier comment if the
 * cached ratings hold one. Confirming hands the text and ids to PostCommentConfirmListener, which
 * sends the request.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

class PostCommentClickListener implements View.OnClickListener {
    final RomDetails owner;
    private final String ratingId;
    private final String registrationId;
    private final TextView statusView;
    private final ListView commentList;
    private final ArrayAdapter commentAdapter;
    PostCommentClickListener(RomDetails owner, String registrationId, String ratingId, TextView statusView, ListView commentList, ArrayAdapter commentAdapter) {
        this.owner = owner;
        this.ratingId = ratingId;
        this.registrationId = registrationId;
        this.statusView = statusView;
        this.commentList = commentList;
        this.commentAdapter = commentAdapter;
    }

    public void onClick(View v) {
        // make sure premium is configured
        if (!RomUtils.checkLicense(owner.list, null)) {
            RomUtils.showMessage(owner.list, R.string.premium_only);
            return;
        }

        // check for any sort of login
        if (registrationId == null || (owner.cachedRatings != null && owner.cachedRatings.optString("nickname", null) == null)) {
            RomUtils.showMessage(owner.list, R.string.login_required);
            return;
        }

        // make sure we've posted a rating
        if (owner.cachedRatings == null || owner.cachedRatings.optInt("rating") == 0) {
            RomUtils.showMessage(owner.list, R.string.must_rate);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(owner.list);

        EditText edit = new EditText(owner.list);
        if (owner.cachedRatings != null) {
            String comment = owner.cachedRatings.optString("comment");
            // A blank or absent earlier comment leaves the box empty.
            if (!RomUtils.isBlankOrNull(comment))
                edit.setText(comment);
        }
        edit.setSingleLine(false);
        edit.setGravity(Gravity.TOP);
        // Four fixed lines with top gravity make a small text area instead of a single-line field.
        edit.setLines(4);
        edit.setMaxLines(4);
        // Selecting any prefilled text lets typing replace it.
        edit.selectAll();

        builder.setView(edit);
        builder.setPositiveButton(R.string.post_comment, new PostCommentConfirmListener(this, ratingId, edit, registrationId, statusView, commentList, commentAdapter));
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setCancelable(true);
        builder.setTitle(R.string.post_comment);
        builder.create().show();
    }
}
