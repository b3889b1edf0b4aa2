/*
 * Responds to clicks on the developer mode checkbox by writing its new state to settings at once.
 * Turning it on also opens a warning dialog, whose Cancel and OK buttons go to
 * DeveloperModeCancelListener and DeveloperModeConfirmListener. The summary is set before the
 * dialog is answered, so only the cancel listener turns it back to off.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class DeveloperModeClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    
    DeveloperModeClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The checkbox has already toggled when this runs, so isChecked is the newly chosen state.
        screen.settings.putBoolean("developer_mode", this.preference.isChecked());

        if (this.preference.isChecked()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(screen);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setTitle(R.string.developer_mode);
            // Closing with the back key runs neither button listener, so the stored true value
            // stays.
            builder.setCancelable(true);
            builder.setMessage(R.string.developer_mode_details);
            builder.setNegativeButton(android.R.string.cancel, new DeveloperModeCancelListener(this, this.preference));
            builder.setPositiveButton(android.R.string.ok, new DeveloperModeConfirmListener(this, this.preference));
            builder.create().show();
        }

        this.preference.setSummary(this.preference.isChecked() ? R.string.developer_mode_on : R.string.developer_mode_off);
        return true;
    }
}
