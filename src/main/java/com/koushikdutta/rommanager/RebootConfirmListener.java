/*
 * On OK, builds recovery command text with RomUtils.appendRecoveryCommands and runs it as a shell
 * script, waiting for it to finish.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RebootConfirmListener implements DialogInterface.OnClickListener {
    final RebootRecoveryItem owner;

    RebootConfirmListener(RebootRecoveryItem owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        try {
            StringBuilder commands = new StringBuilder();
            RomUtils.appendRecoveryCommands(owner.owner, commands, false);
            // A nonzero exit status is turned into an exception, so it follows the same catch path
            // as other failures and shows the script error message.
            if (RomUtils.runShellScriptAndWait(owner.owner, commands.toString()) != 0)
                throw new Exception();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            RomUtils.showMessage(owner.owner, R.string.script_error);
        }
    }
}
