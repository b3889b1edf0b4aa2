/*
 * Renames a backup folder to the name typed in the rename dialog and updates the preference title
 * to match.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

class RenameBackupListener implements DialogInterface.OnClickListener {
    private final EditText nameInput;
    final BackupOptionsListener parent;
    private final String oldName;
    private final File backupFile;

    RenameBackupListener(BackupOptionsListener backupOptionsListener, EditText text,
            String backupName, File backupFolder) {
        this.parent = backupOptionsListener;
        this.nameInput = text;
        this.oldName = backupName;
        this.backupFile = backupFolder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // An unchanged name does nothing. The comparison is made before spaces are replaced.
        if (nameInput.getText().toString().equals(oldName)) {
            return;
        }

        // Spaces become underscores, so "my backup" becomes my_backup. The title is set to this
        // converted name only when File.renameTo succeeds; otherwise an error is shown and the
        // title stays as it was.
        String newName = nameInput.getText().toString().replace(' ', '_');
        File newFolder = new File(RomUtils.getBackupPath(parent.preference.backups), newName);

        if (!backupFile.renameTo(newFolder)) {
            RomUtils.showMessage(parent.preference.backups, R.string.rename_backup_error);
        } else {
            parent.preference.setTitle(newName);
        }
    }
}
