/*
 * Handles Cancel on the backup frequency dialog by unchecking the automatic backup box. Nothing is
 * written to settings, because only BackupTimeConfirmListener stores a schedule.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class BackupCancelListener implements DialogInterface.OnClickListener {
    final BackupTimeSetListener parent;
    private final CheckBoxPreference preference;
    
    BackupCancelListener(BackupTimeSetListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.preference.setChecked(false);
    }
}
