/*
 * Cancel button of the install-options dialog. It calls the caller's cancel listener with the
 * dialog, if one was given, so cancelling by button matches cancelling the dialog, and no install
 * script is built.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class OptionsCancelClickListener implements DialogInterface.OnClickListener {
        final InstallOptionsDialogBuilder dialog;
        private final DialogInterface.OnCancelListener cancelListener;

        OptionsCancelClickListener(InstallOptionsDialogBuilder dialog, DialogInterface.OnCancelListener cancelListener) {
            this.dialog = dialog;
            this.cancelListener = cancelListener;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
