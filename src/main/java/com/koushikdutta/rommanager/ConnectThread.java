package com.koushikdutta.rommanager;

import android.app.ProgressDialog;

class ConnectThread extends Thread {

    final LoginCallback parent;
    private final String recoveryKey;
    private final String nickname;
    private final ProgressDialog dialog;


    ConnectThread(LoginCallback parent, String recoveryKey, String nickname, ProgressDialog dialog) {
        this.parent = parent;
        this.recoveryKey = recoveryKey;
        this.nickname = nickname;
        this.dialog = dialog;
    }


    /**
     * registerDevice runs off the UI thread. Both outcomes post back through runOnUiThread,
     * because dialogs and messages must be handled on the UI thread.
     */
    @Override
    public void run() {
        try {
            parent.parent.parent.manager.registerDevice(recoveryKey, nickname);
            parent.parent.parent.manager.runOnUiThread(new ConnectSuccessRunnable(this, dialog));
        } catch (Exception e) {
            e.printStackTrace();
            parent.parent.parent.manager.runOnUiThread(new ConnectErrorRunnable(this, dialog));
        }
    }
}
