package com.koushikdutta.rommanager;

import android.content.ComponentName;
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
        // 1 enables and 2 disables UpdateReceiver; the last flag is DONT_KILL_APP, so the app
        // keeps running. isChecked already holds the new state when this listener runs.
        screen.getPackageManager().setComponentEnabledSetting(new ComponentName(this.screen, UpdateReceiver.class), this.preference.isChecked() ? 1 : 2, 1);

        this.preference.setSummary(this.preference.isChecked() ? R.string.update_notifications_enabled : R.string.update_notifications_disabled);
        return true;
    }
}
