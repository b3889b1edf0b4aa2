/*
 * Worker thread for the last step of device registration. It registers the id and nickname through
 * the activity off the main thread, then posts a success or error runnable back to the UI thread;
 * both runnables dismiss the same progress dialog.
 */
package com.koushikdutta.rommanager;

import android.app.ProgressDialog;

class ConnectThread extends Thread {

    final LoginCallback parent;
    private final String registrationId;
    private final String nickname;
    private final ProgressDialog dialog;


    ConnectThread(LoginCallback parent, String registrationId, String nickname, ProgressDialog dialog) {
        this.parent = parent;
        this.registrationId = registrationId;
        this.nickname = nickname;
        this.dialog = dialog;
    }


    @Override
    public void run() {
        try {
            // parent.parent.parent is the NicknameDialogListener, which holds the activity.
            parent.parent.parent.manager.registerDevice(registrationId, nickname);
            parent.parent.parent.manager.runOnUiThread(new ConnectSuccessRunnable(this, dialog));
        } catch (Exception e) {
            e.printStackTrace();
            parent.parent.parent.manager.runOnUiThread(new ConnectErrorRunnable(this, dialog));
        }
    }
}
