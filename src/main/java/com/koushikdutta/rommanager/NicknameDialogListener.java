/*
 * Builds the nickname step of registration. The tapped index selects an account name from the
 * array given by the caller. A nickname dialog is then shown, prefilled with the saved nickname.
 * Its OK button hands the account, registration id and text field to NicknameSaveListener, which
 * carries on with the sign-in.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

/**
 * First step of device registration. The chosen account is the one to sign in with, then a prompt
 * asks for a nickname.
 */
class NicknameDialogListener implements DialogInterface.OnClickListener {
    final RomManager manager;
    private final String[] items;
    private final String registrationId;

    NicknameDialogListener(RomManager manager, String[] items, String registrationId) {
        this.manager = manager;
        this.items = items;
        this.registrationId = registrationId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final String account = items[which];
        Log.i("RomNexus", account);

        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        View layout = View.inflate(manager, R.layout.nickname, null);
        final EditText nicknameField = (EditText)layout.findViewById(R.id.nickname);
        nicknameField.setText(manager.settings.getString("nickname"));
        // Selecting the prefilled text lets typing replace it.
        nicknameField.selectAll();

        builder.setIcon(0);
        builder.setTitle(R.string.nickname);
        // With no negative button, back or an outside tap is the only way to cancel.
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new NicknameSaveListener(this, nicknameField, account, registrationId));
        builder.setView(layout);

        AlertDialog dlg = builder.create();
        dlg.show();        
    }
}
