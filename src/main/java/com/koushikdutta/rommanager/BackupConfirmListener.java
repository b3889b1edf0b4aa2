/*
 * Handles OK in the restore options dialog by asking whether to back up the current ROM first. Yes
 * leads to the naming prompt in DefaultNameListener, and no runs the restore action directly. Both
 * paths carry the same Runnable.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

class BackupConfirmListener implements DialogInterface.OnClickListener {
    private final Runnable action;
    final BackupOptionsListener options;

    BackupConfirmListener(BackupOptionsListener options, Runnable action) {
        this.options = options;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog.Builder backupCurrentDialog = new AlertDialog.Builder(options.preference.backups);
        backupCurrentDialog.setMessage(R.string.backup_current_rom_question);
        backupCurrentDialog.setPositiveButton(R.string.yes, new DefaultNameListener(this, action));
        backupCurrentDialog.setNegativeButton(R.string.no, new SkipBackupListener(this, action));
        backupCurrentDialog.create().show();
    }
}
