/*
 * Dialog button handler that builds one shell command string from the script and the recovery
 * commands, runs it and waits, then finishes the activity.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;

/**
 * Hands a recovery script to the recovery and reboots into it, then closes the activity.
 */
class RunScriptOnClickListener implements DialogInterface.OnClickListener {
    final EmptyActivity activity;
    private final String script;

    RunScriptOnClickListener(EmptyActivity activity, String script) {
        this.activity = activity;
        this.script = script;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder commands = new StringBuilder();
        // The extended command goes into the buffer first and the recovery commands are appended
        // after it, so the copy step precedes the reboot.
        BaseRecoveryScriptBuilder.writeExtendedCommand(activity, script, commands);
        Helper.appendRecoveryCommands(activity, commands);
        try {
            Helper.runShellScriptAndWait(activity, commands.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // On failure the activity stays open so the error message remains visible.
            Helper.showMessage(activity, R.string.script_error);
            return;
        }
        activity.finish();
    }
}
