/*
 * Responds to clicks on the analytics checkbox by writing its new state to settings at once.
 * Turning it on also opens an explanation dialog, whose Cancel and OK buttons go to
 * AnalyticsCancelListener and AnalyticsConfirmListener. The summary is set before the dialog is
 * answered, so only the cancel listener can turn it back to off.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class AnalyticsClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    AnalyticsClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when the click listener runs, so isChecked is the state
        // the user just chose.
        screen.settings.putBoolean("analytics", this.preference.isChecked());

        if (this.preference.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.screen);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.analytics);
            // Closing the dialog with the back key runs neither button listener, so the stored
            // true value stays.
            builder.setCancelable(true);
            builder.setMessage(R.string.analytics_details);
            builder.setNegativeButton(android.R.string.cancel, new AnalyticsCancelListener(this, this.preference));
            builder.setPositiveButton(android.R.string.ok, new AnalyticsConfirmListener(this, this.preference));
            builder.create().show();
        }

        this.preference.setSummary(this.preference.isChecked() ? R.string.analytics_on : R.string.analytics_off);
        return true;
    }
}
