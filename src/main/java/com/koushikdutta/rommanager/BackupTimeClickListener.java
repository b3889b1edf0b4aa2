/*
 * Handles clicks on the automatic backup checkbox. Checking it starts a chain that goes from a
 * time picker to the frequency list of BackupTimeSetListener and then to
 * BackupTimeConfirmListener, which writes the schedule. Unchecking clears the schedule at once.
 * selectedFrequency is the state shared across those steps.
 */
package com.koushikdutta.rommanager;

import android.app.TimePickerDialog;
import android.preference.CheckBoxPreference;
import android.preference.Preference;

class BackupTimeClickListener implements Preference.OnPreferenceClickListener {
    final SettingsScreen screen;
    private final CheckBoxPreference preference;
    /**
     * Written by BackupFrequencyListener and read both when the list opens and when OK saves it.
     * It lasts as long as this listener does.
     */
    int selectedFrequency = 3;
    
    BackupTimeClickListener(SettingsScreen screen, CheckBoxPreference preference) {
        this.screen = screen;
        this.preference = preference;
    }
    
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (this.preference.isChecked()) {
            // The picker starts at 0:00 and shows 12-hour time because of the false argument.
            TimePickerDialog timePicker = new TimePickerDialog(this.screen, new BackupTimeSetListener(this, this.preference), 0, 0, false);
            timePicker.setTitle(R.string.automatic_backup_time);
            timePicker.setOnDismissListener(new BackupDismissListener(this, this.preference));
            timePicker.setCancelable(false);
            timePicker.show();
        } else {
            // Unchecking turns scheduled backups off: frequency 0 means disabled, and next_backup
            // is cleared.
            screen.settings.putInt("backup_frequency", 0);
            screen.settings.putLong("next_backup", 0);
            screen.updateAutomaticBackupPreference();
        }
        
        return true;
    }
}
