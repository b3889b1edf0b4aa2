/*
 * Stores the erase recovery checkbox's new state in settings as a boolean and switches its summary
 * between the on and off strings, without asking for confirmation.
 */
package com.koushikdutta.rommanager;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class EraseRecoveryClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    EraseRecoveryClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when this runs, so isChecked is the state being chosen.
        screen.settings.putBoolean("erase_recovery", this.preference.isChecked());
        this.preference.setSummary(this.preference.isChecked() ? R.string.erase_recovery_on : R.string.erase_recovery_off);
        return true;
    }
}
