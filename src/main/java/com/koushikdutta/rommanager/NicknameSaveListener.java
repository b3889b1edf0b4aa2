/*
 * Saves the nickname, then requests a sign-in token for the chosen account. LoginCallback owns the
 * progress dialog from here and dismisses it on every outcome it handles.
 */
package com.koushikdutta.rommanager;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;

class NicknameSaveListener implements DialogInterface.OnClickListener {
    final NicknameDialogListener parent;
    private final EditText nicknameField;
    private final String account;
    private final String registrationId;

    NicknameSaveListener(NicknameDialogListener parent, EditText nicknameField, String account, String registrationId) {
        this.parent = parent;
        this.nicknameField = nicknameField;
        this.account = account;
        this.registrationId = registrationId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A blank or empty entry is replaced by the localized anonymous name.
        String nickname = RomUtils.isBlankOrNull(nicknameField.getText().toString()) ? parent.manager.getString(R.string.anonymous) : nicknameField.getText().toString();
        parent.manager.settings.put("nickname", nickname);

        final ProgressDialog progress = new ProgressDialog(parent.manager);

        GoogleAccounts.requestAuthToken(parent.manager, account, new LoginCallback(this, progress, registrationId, nickname), parent.manager);

        // The dialog is shown after the request has been started; the callback dismisses it.
        progress.show();
    }
}
