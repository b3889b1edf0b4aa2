/*
 * Deletes a backup folder recursively once the user confirms. On success the backup's preference
 * is removed from the screen; on failure an error message is shown and the list is left unchanged.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import java.io.File;

class DeleteBackupListener implements DialogInterface.OnClickListener {
    private final File backupFile;
    final BackupOptionsListener parent;

    DeleteBackupListener(BackupOptionsListener backupOptionsListener, File backupFolder) {
        this.parent = backupOptionsListener;
        this.backupFile = backupFolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!RomUtils.deleteRecursive(backupFile)) {
            RomUtils.showMessage(parent.preference.backups, R.string.remove_backup_error);
        } else {
            parent.preference.backups.getPreferenceScreen().removePreference(parent.preference);
        }
    }
}
