/*
 * Last step of SD card partitioning. It assembles one shell command string, runs it, and reports a
 * script error if that fails.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;

class PartitionSdcardListener implements DialogInterface.OnClickListener  {
    PartitionSdcardListener(SwapSizeConfirmListener parent, String extSize, String swapSize) {
        this.parent = parent;
        this.extSize = extSize;
        this.swapSize = swapSize;
    }
    final SwapSizeConfirmListener parent;
    private final String extSize;
    private final String swapSize;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        StringBuilder builder = new StringBuilder();
        // The command first sources the prepare script from the app's files folder, then the
        // recovery script text is appended.
        builder.append(String.format(". %s/%s ; ", parent.parent.parent.manager.getFilesDir().getAbsolutePath(), "preparepartition.sh"));
        BaseRecoveryScriptBuilder scriptBuilder = BaseRecoveryScriptBuilder.create(parent.parent.parent.manager);
        RomUtils.prefixRomManagerVersion(parent.parent.parent.manager, scriptBuilder);
        scriptBuilder.print("Partitioning SD Card...");
        // The ext and swap sizes arrive already shortened, e.g. "512M".
        scriptBuilder.runProgram("/cache/dopartition.sh", extSize, swapSize);
        scriptBuilder.writeScript(parent.parent.parent.manager, builder);
        // sync runs after the script-writing commands and before the recovery commands that
        // follow.
        builder.append("sync ; ");
        RomUtils.appendRecoveryCommands(parent.parent.parent.manager, builder);
        
        try {
            RomUtils.runShellScriptAndWait(parent.parent.parent.manager, builder.toString());
        }
        catch (Exception ex) {
            RomUtils.showMessage(parent.parent.parent.manager, R.string.script_error);
            ex.printStackTrace();
        }
    }
}
