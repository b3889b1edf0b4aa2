/*
 * Handles Cancel on the developer mode warning that DeveloperModeClickListener opens once the box
 * is checked, undoing the true value the click already stored.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class DeveloperModeCancelListener implements DialogInterface.OnClickListener {
    final DeveloperModeClickListener parent;
    private final CheckBoxPreference preference;
    
    DeveloperModeCancelListener(DeveloperModeClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declining the warning reverts the checkbox, the stored setting and its summary to off.
        preference.setChecked(false);
        // SettingsDb is reached through the parent listener's screen.
        parent.screen.settings.putBoolean("developer_mode", false);
        preference.setSummary(R.string.developer_mode_off);
    }
}
