/*
 * Handles no to backing up before a restore by running the restore action at once, without setting
 * newName.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class SkipBackupListener implements DialogInterface.OnClickListener {
    private final Runnable action;
    final BackupConfirmListener parent;

    SkipBackupListener(BackupConfirmListener backupConfirmListener, Runnable action) {
        this.parent = backupConfirmListener;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
