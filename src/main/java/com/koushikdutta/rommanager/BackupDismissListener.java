/*
 * Unchecks the automatic backup box each time the time picker closes, and that includes closing
 * after a time was set. Because the picker is not cancelable, it closes only through its own
 * buttons.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class BackupDismissListener implements DialogInterface.OnDismissListener {
    final BackupTimeClickListener parent;
    private final CheckBoxPreference preference;
    
    BackupDismissListener(BackupTimeClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onDismiss(DialogInterface dialog) {
        this.preference.setChecked(false);
    }
}
