/*
 * OK button of the reboot-and-install confirmation. It runs the shell commands that
 * InstallClickListener assembled and waits for them. If running them throws, the stack trace is
 * printed and a script-error message is shown instead.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.DialogInterface;

class ExecuteScriptClickListener implements DialogInterface.OnClickListener {
        final InstallClickListener installClick;
        private final Activity activity;
        private final StringBuilder commands;

        ExecuteScriptClickListener(InstallClickListener installClick, Activity activity, StringBuilder commands) {
            this.installClick = installClick;
            this.activity = activity;
            this.commands = commands;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                // commands is read only at click time, so it holds everything appended before the
                // confirmation dialog was shown.
                RomUtils.runShellScriptAndWait(activity, commands.toString());
            } catch (Exception ex) {
                ex.printStackTrace();
                RomUtils.showMessage(activity, R.string.script_error);
            }
        }
    }
