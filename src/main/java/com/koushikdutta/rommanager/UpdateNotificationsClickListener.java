/*
 * Turns the UpdateReceiver component on or off to match the update notifications checkbox and sets
 * the summary to match. While the component is disabled through the package manager, it receives
 * no broadcasts at all. The system keeps this setting itself, not SettingsDb.
 */
package com.koushikdutta.rommanager;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class UpdateNotificationsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    UpdateNotificationsClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // DONT_KILL_APP keeps the app running. isChecked already holds the new state when this
        // listener runs.
        screen.getPackageManager().setComponentEnabledSetting(new ComponentName(this.screen, UpdateReceiver.class), this.preference.isChecked() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        this.preference.setSummary(this.preference.isChecked() ? R.string.update_notifications_enabled : R.string.update_notifications_disabled);
        return true;
    }
}
