/*
 * Handles the Cancel button of the analytics explanation dialog that AnalyticsClickListener opens
 * once the box is checked, undoing the opt-in that the click already wrote to settings.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class AnalyticsCancelListener implements DialogInterface.OnClickListener {
    final AnalyticsClickListener parent;
    private final CheckBoxPreference preference;
    
    AnalyticsCancelListener(AnalyticsClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Declining the explanation reverts the checkbox, the stored setting and its summary to off.
        preference.setChecked(false);
        // SettingsDb is reached through the parent listener's screen, and this overwrites the true
        // value the click stored.
        parent.screen.settings.putBoolean("analytics", false);
        preference.setSummary(R.string.analytics_off);
    }
}
