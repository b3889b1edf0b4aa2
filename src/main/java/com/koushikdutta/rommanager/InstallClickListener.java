/*
 * OK button of the install-options dialog. It turns the chosen options and zip list into a
 * recovery script plus a shell command string, then asks the user to confirm a reboot. Steps are
 * added to the recovery script in a fixed order: backup, dalvik-cache wipe, data wipe, zip
 * installs, app restore. The script is then handed the same commands buffer through writeScript.
 * On the confirmation dialog, OK runs commands through ExecuteScriptClickListener, while the
 * cancel button and cancelling the dialog both reach the caller's cancel listener.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;

import java.util.ArrayList;

class InstallClickListener implements DialogInterface.OnClickListener {
        final InstallOptionsDialogBuilder dialog;
        private final Activity activity;
        private final boolean installScript;
        private final ArrayList zips;
        private final Settings preferences;
        private final DialogInterface.OnCancelListener cancelListener;

        InstallClickListener(InstallOptionsDialogBuilder dialog, Activity activity, boolean installScript, ArrayList zips, Settings preferences, DialogInterface.OnCancelListener cancelListener) {
            this.dialog = dialog;
            this.activity = activity;
            this.installScript = installScript;
            this.zips = zips;
            this.preferences = preferences;
            this.cancelListener = cancelListener;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            StringBuilder commands = new StringBuilder();
            
            BaseRecoveryScriptBuilder recoveryScript = BaseRecoveryScriptBuilder.create(activity);
            // Runs before any other step is added to the script.
            RomUtils.prefixRomManagerVersion(activity, recoveryScript);

            recoveryScript.print("Preparing to install ROM...");
            
            // Creates a marker file in /tmp during recovery when the install came through the
            // script path.
            if (installScript) {
                recoveryScript.runProgram("/sbin/touch", "/tmp/.installscript");
            }

            // selectedOptions indexes follow R.array.install_options. Index 0 asks for a
            // timestamped backup, added before any wipe step so the backup is taken first.
            if (this.dialog.selectedOptions[0])
                recoveryScript.backupWithTimestamp();
            
            // Index 2, checked by default, has two halves: a prep script from the app's files
            // folder runs now through commands, and a script under /cache runs later in recovery.
            if (this.dialog.selectedOptions[2]) {
                commands.append(String.format("%s/%s ; ", activity.getFilesDir().getAbsolutePath(), "preparewipedalvikcache.sh"));
                recoveryScript.runProgram("/cache/dowipedalvikcache.sh");
            }

            // Index 1 wipes cache, data and sd-ext, after the backup step and before the zips.
            if (this.dialog.selectedOptions[1]) {
                recoveryScript.wipePartition("/cache");
                recoveryScript.wipePartition("/data");
                recoveryScript.wipePartition("/sd-ext");
            }
            
            // Zips are installed in list order, after any wipes.
            for (String zip: (ArrayList<String>)zips) {
                recoveryScript.installZip(zip);
            }
            
            // The app is restored only when data was wiped and the restore_rommanager setting,
            // which defaults to true, allows it. The shell part copies the app package and restore
            // script into /cache/recovery. The recovery part mounts /system, then makes
            // /tmp/recovery/restorerommanager.sh executable and runs it.
            if (recoveryScript.isDataWiped() && preferences.getBoolean("restore_rommanager", true)) {
                commands.append(String.format("mkdir -p /cache/recovery ; cat %s > /cache/recovery/RomManager.apk ; cat %s > /cache/recovery/%s ; ", 
                        activity.getPackageCodePath(), activity.getFileStreamPath("restorerommanager.sh"), "restorerommanager.sh"));
                recoveryScript.mount("/system");
                recoveryScript.runProgram("/sbin/chmod", "+x", "/tmp/recovery/restorerommanager.sh");
                recoveryScript.runProgram("/tmp/recovery/restorerommanager.sh");
            }

            // writeScript runs only after every step is added, and appendRecoveryCommands then
            // adds to the same buffer. The confirmation below only reads the finished buffer.
            recoveryScript.writeScript(activity, commands);            
            RomUtils.appendRecoveryCommands(activity, commands);

            AlertDialog.Builder confirmDoubleInstallDialog = new AlertDialog.Builder(activity);
            confirmDoubleInstallDialog.setMessage(R.string.confirm_reboot_and_install);
            confirmDoubleInstallDialog.setCancelable(true);
            confirmDoubleInstallDialog.setPositiveButton(android.R.string.ok, new ExecuteScriptClickListener(this, activity, commands));
            confirmDoubleInstallDialog.setNegativeButton(android.R.string.cancel, new CancelInstallClickListener(this, cancelListener));
            confirmDoubleInstallDialog.setOnCancelListener(cancelListener);
            confirmDoubleInstallDialog.setTitle(R.string.restart_and_install);
            confirmDoubleInstallDialog.create().show();
        }
    }
