/*
 * Turns a dialog button press into a cancel, so the button and dismissing the dialog run the same
 * cancel listener; with a null listener the press does nothing beyond closing the dialog.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    private final DialogInterface.OnCancelListener cancelListener;

    CancelDialogClickListener(DialogInterface.OnCancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
