/*
 * Saves the show ads checkbox's new checked state under showads and reports the click as handled,
 * leaving the summary as it is.
 */
package com.koushikdutta.rommanager;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class ShowAdsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    
    ShowAdsClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        screen.settings.putBoolean("showads", this.preference.isChecked());
        return true;
    }
}
