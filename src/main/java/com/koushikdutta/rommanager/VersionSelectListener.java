/*
 * Records a hand-picked recovery version without flashing anything. It marks talvadex recovery as
 * installed, stores a major-version string, shows a confirmation and refreshes both status views.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

class VersionSelectListener implements DialogInterface.OnClickListener {
    VersionSelectListener(VersionPickerRunnable runner) {
        parent = runner;
    }
    
    final VersionPickerRunnable parent;

    @Override
    public void onClick(DialogInterface dialog, int i) {
        // Position 1 is changed to 3 before the version is formed. For example, item 0 gives
        // "2.X.X.X", item 1 gives "5.X.X.X" and item 2 gives "4.X.X.X".
        if (i == 1) {
            i = 3;
        }
        
        parent.parent.callback.manager.settings.setBoolean("is_talvadex", true);
        parent.parent.callback.manager.settings.setString("current_recovery_version", String.format("%d.X.X.X", i + 2));
        
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.parent.callback.manager);
        builder.setMessage(R.string.overriden);
        builder.setPositiveButton(android.R.string.ok, null);
        
        builder.create().show();
        
        // Refreshed after the settings are written, so both views read the new version.
        parent.parent.callback.manager.updateRecoveryStatus();
        parent.parent.callback.manager.updateAlternateStatus();
    }
}
