/*
 * A button listener that cancels the given dialog. It is used for the cancel button of a
 * RatingListItem details dialog.
 */
package com.koushikdutta.rommanager;

import android.app.Dialog;
import android.view.View;

class CancelDialogListener implements View.OnClickListener {
    final RatingListItem owner;
    private final Dialog dialog;

    CancelDialogListener(RatingListItem ratingListItem, Dialog dialog) {
        this.owner = ratingListItem;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
