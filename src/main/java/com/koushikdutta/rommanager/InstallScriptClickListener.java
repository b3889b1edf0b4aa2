/*
 * Installs a single zip through the recovery command file. It writes an --update_package line for
 * the first zip into /cache/recovery/command, syncs, then reboots into recovery, using the user's
 * own reboot command when one is set. Only zips.get(0) is used, after
 * LegacyRecoveryScriptBuilder.toLegacyPath converts its path. Any exception shows the script-error
 * message.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.DialogInterface;

import com.koushikdutta.rommanager.recovery.LegacyRecoveryScriptBuilder;

import java.util.ArrayList;

class InstallScriptClickListener implements DialogInterface.OnClickListener {
        private final ArrayList zips;
        private final Settings preferences;
        private final Activity activity;

        InstallScriptClickListener(ArrayList zips, Settings preferences, Activity activity) {
            this.zips = zips;
            this.preferences = preferences;
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                StringBuilder commands = new StringBuilder();
                String zip = (String)zips.get(0);
                String legacyZip = LegacyRecoveryScriptBuilder.toLegacyPath(zip);
                commands.append(" mkdir -p /cache/recovery ; ");
                // The path sits inside single quotes in the echo, so any quote in it is escaped
                // first.
                commands.append(String.format(" echo '--update_package=%s' > /cache/recovery/command ;", quoteForSingleQuotes(legacyZip)));
                commands.append(" sync ;");

                String reboot = preferences.getString("reboot_recovery");

                if (!RomUtils.isBlankOrNull(reboot)) {
                    commands.append(reboot);
                }
                else {
                    // The default reboot runs the system reboot command and then the reboot binary
                    // in the app's files folder, one after the other.
                    commands.append(" reboot recovery ; " + activity.getFilesDir() + "/reboot recovery ; ");
                }
                RomUtils.runShellScriptAndWait(activity, commands.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                RomUtils.showMessage(activity, R.string.script_error);
            }
        }

        /**
         * Each quote becomes quote, backslash-quote, quote: this closes the quoted string, adds a
         * literal quote and reopens it. Example: it's.zip becomes it'\''s.zip.
         */
        private static String quoteForSingleQuotes(String value) {
            return value.replace("'", "'\\''");
        }
    }
