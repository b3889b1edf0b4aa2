/*
 * Saves the restore rommanager checkbox's new checked state under restore_rommanager.
 */
package com.koushikdutta.rommanager;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class RestoreRommanagerClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    RestoreRommanagerClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        screen.settings.putBoolean("restore_rommanager", this.preference.isChecked());
        // Returning false, unlike the sibling listeners, leaves the click unhandled, so the
        // preference's default handling goes on.
        return false;
    }
}
