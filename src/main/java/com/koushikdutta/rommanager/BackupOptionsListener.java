/*
 * Dispatches the manage-backup menu choice for one backup folder: index 0 restores, 1 renames and
 * 2 deletes. A restore is refused with a message when the folder path contains a space or has no
 * nandroid.md5 file. Otherwise it builds a RestoreTask over a five-entry partition array and runs
 * it at once, unless developer mode is on, in which case a partition choice dialog comes first.
 * The newName field is shared state: the backup naming prompt writes it, and ScriptRunListener
 * reads it as task.options.newName.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import java.io.File;

class BackupOptionsListener implements DialogInterface.OnClickListener {
    final BackupPreference preference;
    private final String backupName;

    /**
     * Null until the user confirms a name for a backup taken before the restore. While it is null,
     * no backup step is added ahead of the restore.
     */
    String newName;
    private final File backupFolder;

    BackupOptionsListener(BackupPreference preference, File backupFolder, String name) {
        this.preference = preference;
        this.backupFolder = backupFolder;
        this.backupName = name;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        switch (which) {
        case 0:
            // restore
            if (backupFolder.getAbsolutePath().contains(" ")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(preference.backups);
                dialog.setTitle(R.string.restore);
                dialog.setMessage(R.string.no_spaces);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.create().show();
                break;
            }

            // A backup folder without an nandroid.md5 checksum file is not offered for restore.
            boolean hasMd5Sums = new File(backupFolder, "nandroid.md5").exists();
            if (!hasMd5Sums) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(preference.backups);
                dialog.setTitle(R.string.restore);
                dialog.setMessage(R.string.no_md5);
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.create().show();
                break;
            }

            // All five partitions start selected, in the order boot, system, data, cache, sd-ext
            // as later passed to restoreRom. The same array goes to both RestoreTask and the
            // partition dialog.
            final boolean[] partitions = new boolean[] {
                    true, true, true, true, true
            };

            final Runnable runnable = new RestoreTask(this, backupName, partitions);

            // Outside developer mode the restore starts at once with every partition and without
            // the backup-first prompt, so newName is never set on this path.
            if (!preference.backups.settings.getBoolean("developer_mode", false)) {
                runnable.run();
                break;
            }

            AlertDialog.Builder dialog = new AlertDialog.Builder(preference.backups);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(R.string.restore_options);
            dialog.setMultiChoiceItems(R.array.restore_partitions, partitions,
                    new PartitionChoiceListener(this));
            dialog.setNegativeButton(android.R.string.cancel, null);
            dialog.setCancelable(true);
            dialog.setPositiveButton(android.R.string.ok, new BackupConfirmListener(this, runnable));
            dialog.create().show();
            break;
        case 1:
            // rename
            AlertDialog.Builder nameDialog = new AlertDialog.Builder(preference.backups);
            View layout = View.inflate(preference.backups, R.layout.romname, null);
            final EditText text = (EditText) layout.findViewById(R.id.romname);
            // Prefills the current title, which is the backup folder name.
            text.setText(preference.getTitle());
            text.selectAll();
            nameDialog.setIcon(0);
            nameDialog.setTitle(R.string.edit_backup_name);
            nameDialog.setCancelable(true);
            nameDialog.setPositiveButton(android.R.string.ok, new RenameBackupListener(
                    this, text, backupName, backupFolder));
            nameDialog.setView(layout);
            nameDialog.create().show();
            break;
        case 2:
            // delete
            AlertDialog.Builder d = new AlertDialog.Builder(preference.backups);
            d.setTitle(R.string.confirm_delete_backup);
            d.setCancelable(true);
            d.setIcon(0);
            d.setPositiveButton(android.R.string.ok, new DeleteBackupListener(this, backupFolder));
            d.create().show();
            break;
        }
    }
}
