/*
 * Handles yes to backing up the current ROM before a restore by prompting for a backup name. The
 * prompt is prefilled with the current time. On OK it passes the entered text and the restore
 * action on to NameConfirmListener.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;

class DefaultNameListener implements DialogInterface.OnClickListener {
    final BackupConfirmListener parent;
    private final Runnable action;

    DefaultNameListener(BackupConfirmListener backupConfirmListener, Runnable action) {
        this.parent = backupConfirmListener;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder namePrompt = new AlertDialog.Builder(parent.options.preference.backups);
        View layout2 = View.inflate(parent.options.preference.backups, R.layout.romname, null);
        final EditText text2 = (EditText) layout2.findViewById(R.id.romname);
        // provide a default name if the user doesn't
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        text2.setText(date.format(new Date()));
        text2.selectAll();
        namePrompt.setIcon(0);
        namePrompt.setTitle(R.string.edit_backup_name);
        namePrompt.setCancelable(true);
        namePrompt.setPositiveButton(android.R.string.ok, new NameConfirmListener(this, text2, action));
        namePrompt.setView(layout2);
        namePrompt.create().show();
    }
}
