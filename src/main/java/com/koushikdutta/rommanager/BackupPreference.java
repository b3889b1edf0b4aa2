/*
 * Represents one backup as a preference whose title is the backup folder name. Clicking it
 * resolves that folder under the backup path and shows the manage options list, which
 * BackupOptionsListener handles.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.Preference;

import java.io.File;

class BackupPreference extends Preference {
    final ManageBackups backups;

    public BackupPreference(ManageBackups backups, Context context) {
        super(context);
        this.backups = backups;
    }

    @Override
    protected void onClick() {
        super.onClick();
        AlertDialog.Builder dialog = new AlertDialog.Builder(this.backups);
        String backupName = getTitle().toString();
        File backupFolder = new File(RomUtils.getBackupPath(this.backups), backupName);
        
        dialog.setTitle(backupName);
        dialog.setItems(R.array.manage_options, new BackupOptionsListener(this, backupFolder, backupName));
        dialog.create().show();
    }
}
