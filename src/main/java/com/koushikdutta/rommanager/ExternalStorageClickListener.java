/*
 * Saves the external storage checkbox's new checked state under use_external_storage and leaves
 * the summary as it is.
 */
package com.koushikdutta.rommanager;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ExternalStorageClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    ExternalStorageClickListener(SettingsScreen screen,
            CheckBoxPreference useExternalStorage) {
        this.screen = screen;
        this.preference = useExternalStorage;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        screen.settings.putBoolean("use_external_storage", this.preference.isChecked());
        // Returning true tells the preference framework that the click was handled.
        return true;
    }
}
