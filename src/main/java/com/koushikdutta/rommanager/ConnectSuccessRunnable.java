/*
 * Main-thread step that closes the registration progress dialog and tells the user the device was
 * connected.
 */
package com.koushikdutta.rommanager;

import android.app.ProgressDialog;

class ConnectSuccessRunnable implements Runnable {

    final ConnectThread parent;
    private final ProgressDialog dialog;

    ConnectSuccessRunnable(ConnectThread parent, ProgressDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }


    @Override
    public void run() {
        dialog.dismiss();
        // Climbs the chain ConnectThread, LoginCallback, NicknameSaveListener,
        // NicknameDialogListener to reach the activity.
        RomUtils.showMessage(parent.parent.parent.parent.manager, R.string.web_connect_success);
    }
}
