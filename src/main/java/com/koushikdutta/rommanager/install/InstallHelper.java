/*
 * Turns a list of zips and install options into two outputs. The first is a recovery script built
 * step by step with ScriptBuilder. The second is a shell command line in sbuilder that copies
 * helper files and ends with a reboot into recovery. Nothing runs until the user confirms the
 * dialog. OK runs the whole command as superuser, while the cancel button or back calls the
 * optional listener. The order of the script steps matters: backup comes before any format, /data
 * and /sd-ext are formatted before the zips are installed, and /cache only after them.
 */
package com.koushikdutta.rommanager.install;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.recovery.RecoveryHelper;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;

import java.util.ArrayList;

public class InstallHelper {

    public static void installZips(final Activity activity, ArrayList<String> zips, boolean isInstallScript, final DialogInterface.OnCancelListener listener, String backup, boolean wipeDataCache, boolean wipeDalvik) {
        final Settings settings = Settings.getInstance(activity);
        final StringBuilder sbuilder = new StringBuilder();
        
        ScriptBuilder b = ScriptBuilder.createScriptBuilder(activity);
        Helper.prefixRomManagerVersion(activity, b);
        b.print("Preparing to install ROM...");
        
        // The marker file is created only in install-script mode.
        if (isInstallScript)
            b.runProgram("/sbin/touch", "/tmp/.installscript");
        
        if (backup != null) {
            b.backup(backup);
        }
        
        if (wipeDalvik) {
            // The Dalvik wipe is split in two: a prepare script from the app's files runs now on
            // the su command line, and the recovery script later runs /cache/dowipedalvikcache.sh.
            sbuilder.append(String.format("%s/%s ; ", activity.getFilesDir().getAbsolutePath(), "preparewipedalvikcache.sh"));
            b.runProgram("/cache/dowipedalvikcache.sh");
        }
        
        // restore_rommanager defaults to true. The copy happens before the reboot, and the
        // recovery steps then run the copied script with the place argument while /system is
        // mounted.
        if (settings.getBoolean("restore_rommanager", true)) {
            // copy the wrapper script to /cache/recovery before rebooting
            sbuilder.append(String.format("mkdir -p /cache/recovery ; cat %s > /cache/recovery/%s ; ", activity.getFileStreamPath("11-rommanager.sh"), "11-rommanager.sh"));
            b.mount("/system");
            b.runProgram("/sbin/chmod", "+x", "/tmp/recovery/11-rommanager.sh");
            b.runProgram("/tmp/recovery/11-rommanager.sh", "place");
            b.runProgram("/sbin/umount", "/system");
        }

        // Formatting /data and /sd-ext before the installs leaves them empty for the zips. /cache
        // is formatted only after every zip has installed.
        if (wipeDataCache) {
            b.format("/data");
            b.format("/sd-ext");
        }

        for (String file: zips) {
            b.installZip(file);
        }
        
        if (wipeDataCache) {
            b.format("/cache");
        }

        if (b.getFormattedData()) {
            if (settings.getBoolean("restore_rommanager", true)) {
                sbuilder.append(String.format("mkdir -p /cache/recovery ; cat %s > /cache/recovery/%s ; cat %s > /cache/recovery/RomManager.apk ; cat %s > /cache/recovery/%s ; ",
                        activity.getFileStreamPath("11-rommanager.sh"), "11-rommanager.sh", 
                        activity.getPackageCodePath(),
                        activity.getFileStreamPath("restorerommanager.sh"), "restorerommanager.sh"));
                b.mount("/system");
                b.runProgram("/sbin/chmod", "+x", "/tmp/recovery/restorerommanager.sh");
                b.runProgram("/tmp/recovery/restorerommanager.sh");
                b.runProgram("/sbin/umount", "/system");
            }
        }
        
        // The recovery script is attached to the su command before the reboot-to-recovery step, so
        // the reboot comes last.
        b.appendToSuCommand(activity, sbuilder);
        Helper.appendRebootRecovery(activity, sbuilder);
        
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(RecoveryHelper.getConfirmRebootInstall(activity));
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // A failure here only prints the stack trace and shows script_error, and no
                    // retry happens.
                    Helper.runSuCommand(activity, sbuilder.toString());
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    Helper.showAlertDialog(activity, R.string.script_error);
                }
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The cancel button and dialog cancellation both reach the same listener, which
                // may be null.
                if (listener != null)
                    listener.onCancel(dialog);
            }
        });
        builder.setOnCancelListener(listener);
        
        builder.setTitle(R.string.restart_and_install);
        AlertDialog ad = builder.create();
        ad.show();
    }
}
