/*
 * Receives the account sign-in result during device registration. If a token is present, it starts
 * ConnectThread; otherwise it closes the progress dialog and shows the connect error.
 */
package com.koushikdutta.rommanager;

import android.app.ProgressDialog;
import android.os.Bundle;

class LoginCallback implements ResultCallback {
    final NicknameSaveListener parent;
    private final ProgressDialog dialog;
    private final String registrationId;
    private final String nickname;

    LoginCallback(NicknameSaveListener parent, ProgressDialog dialog, String registrationId, String nickname) {
        this.parent = parent;
        this.dialog = dialog;
        this.registrationId = registrationId;
        this.nickname = nickname;
    }

    public void onLoginResult(Bundle result) {
        try {
            // A missing bundle and a missing token are both turned into the same failure path.
            if (result == null)
                throw new Exception();
            String authToken = result.getString("authtoken");
            // The token is only checked for presence; ConnectThread receives the id and nickname
            // but not the token.
            if (authToken == null)
                throw new Exception();
            (new ConnectThread(this, registrationId, nickname, dialog)).start();
        }
        catch (Exception ex) {
            dialog.dismiss();
            ex.printStackTrace();
            // parent.parent is the NicknameDialogListener that holds the activity.
            RomUtils.showMessage(parent.parent.manager, R.string.web_connect_error);
        }
    }

    @Override
    public void onResult(Object result) {
        onLoginResult((Bundle)result);
    }
}
