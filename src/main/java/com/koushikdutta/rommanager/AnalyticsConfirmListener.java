/*
 * Handles OK on the analytics explanation dialog by writing true and the on summary again, both of
 * which AnalyticsClickListener had already set when the box was checked.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.preference.CheckBoxPreference;

class AnalyticsConfirmListener implements DialogInterface.OnClickListener {
    final AnalyticsClickListener parent;
    private final CheckBoxPreference preference;
    
    AnalyticsConfirmListener(AnalyticsClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.screen.settings.putBoolean("analytics", true);
        preference.setSummary(R.string.analytics_on);
    }
}
