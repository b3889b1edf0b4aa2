/*
 * A menu entry that, once owner.hasRecoveryInstalled() passes, opens a dialog that asks for a
 * backup name. The confirmed text is handed to BackupNameConfirmListener.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

class BackupItem extends ListItem {
    final RomManager owner;

    BackupItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        // If the check fails, this method returns without showing any dialog or message of its
        // own.
        if (!owner.hasRecoveryInstalled())
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(owner);

        final View v = View.inflate(owner, R.layout.romname, null);
        EditText edit = (EditText)v.findViewById(R.id.romname);
        // The default name is the current local time with fields joined by dashes and dots, so it
        // holds no spaces. Selecting all of it lets typing replace it outright.
        edit.setText(new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date()));
        edit.selectAll();

        builder.setIcon(0);
        builder.setTitle(R.string.edit_backup_name);
        builder.setCancelable(true);
        // The listener keeps the EditText itself and reads it only when OK is pressed, so the text
        // the user has at that moment is what gets used.
        builder.setPositiveButton(android.R.string.ok, new BackupNameConfirmListener(this, edit));
        builder.setView(v);
        builder.create().show();
    }
}
