/*
 * Handles OK on the developer mode warning by writing true and the on summary again, both of which
 * DeveloperModeClickListener had already set when the box was checked.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class DeveloperModeConfirmListener implements DialogInterface.OnClickListener {
    final DeveloperModeClickListener parent;
    private final CheckBoxPreference preference;
    
    DeveloperModeConfirmListener(DeveloperModeClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.screen.settings.putBoolean("developer_mode", true);
        preference.setSummary(R.string.developer_mode_on);
    }
}
