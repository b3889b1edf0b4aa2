/*
 * Negative button of the reboot-and-install confirmation. It forwards the press to the caller's
 * cancel listener, the same one the dialog calls when it is cancelled, so both ways out behave
 * alike.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class CancelInstallClickListener implements DialogInterface.OnClickListener {
        final InstallClickListener installClick;
        private final DialogInterface.OnCancelListener cancelListener;

        CancelInstallClickListener(InstallClickListener installClick, DialogInterface.OnCancelListener cancelListener) {
            this.installClick = installClick;
            this.cancelListener = cancelListener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // With no listener given, the button only closes the dialog.
            if (cancelListener != null) {
                cancelListener.onCancel(dialog);
            }
        }
    }
