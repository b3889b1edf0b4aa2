/*
 * Handles OK in the backup-name dialog. It records an event, shows an error if a backup entry with
 * that name already exists under the backup path, and otherwise runs the recovery script with the
 * typed name.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class BackupNameConfirmListener implements DialogInterface.OnClickListener  {
    final BackupItem owner;
    private final EditText nameInput;

    BackupNameConfirmListener(BackupItem owner, EditText nameInput) {
        this.owner = owner;
        this.nameInput = nameInput;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.owner.trackEvent("Nandroid", "Backup", "Backup");

        // For the existence check, spaces become underscores, so "my rom" is looked up as "my_rom"
        // in the backup directory.
        String backupName = nameInput.getText().toString().replace(' ', '_');

        File backup = new File(RomUtils.getBackupPath(owner.owner), backupName);
        if (backup.exists())
            RomUtils.showMessage(owner.owner, R.string.backup_error);
        else
            RomUtils.runRecoveryScript(owner.owner, nameInput.getText().toString());
    }
}
