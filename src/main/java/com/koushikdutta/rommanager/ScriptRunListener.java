/*
 * Builds and runs the restore script once the user confirms. It may first back up the current ROM
 * under the name in task.options.newName. It then restores the chosen backup with the five
 * partition flags, writes the script, appends the recovery commands and runs the result as a shell
 * script.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;

class ScriptRunListener implements DialogInterface.OnClickListener {
    final RestoreTask task;
    private final String backupName;
    private final boolean[] partitions;

    ScriptRunListener(RestoreTask restoreTask, String backupName, boolean[] partitions) {
        this.task = restoreTask;
        this.backupName = backupName;
        this.partitions = partitions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder commands = new StringBuilder();
        BaseRecoveryScriptBuilder builder = BaseRecoveryScriptBuilder.create(task.options.preference.backups);

        RomUtils.prefixRomManagerVersion(task.options.preference.backups, builder);
        // A null newName means no backup step is added. Spaces become underscores, the same way
        // renamed backup folders are named.
        if (task.options.newName != null) {
            String newName = task.options.newName.replace(' ', '_');
            RomUtils.prefixRomManagerVersion(task.options.preference.backups, builder);
            builder.backupRom(String.format("%s/%s",
                    RomUtils.getBackupPath(task.options.preference.backups), newName));
        }
        
        // The flags are passed in the order boot, system, data, cache, sd-ext, so a false
        // partitions[3] skips cache.
        builder.restoreRom(String.format("%s/%s",
                RomUtils.getBackupPath(task.options.preference.backups), backupName), partitions[0], partitions[1], partitions[2], partitions[3], partitions[4]);
        builder.writeScript(task.options.preference.backups, commands);

        RomUtils.appendRecoveryCommands(task.options.preference.backups, commands);
        // A failure to run the script is logged and reported to the user with a script error
        // message.
        try {
            RomUtils.runShellScriptAndWait(task.options.preference.backups, commands.toString());
        }
        catch (Exception e) {
            e.printStackTrace();
            RomUtils.showMessage(task.options.preference.backups, R.string.script_error);
        }
    }
}
