/*
 * Runs after a time is picked and opens the frequency dialog. The picked hour and minute go to
 * BackupTimeConfirmListener, list taps go to BackupFrequencyListener and Cancel goes to
 * BackupCancelListener.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.preference.CheckBoxPreference;
import android.widget.TimePicker;

class BackupTimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final BackupTimeClickListener parent;
    private final CheckBoxPreference preference;
    
    BackupTimeSetListener(BackupTimeClickListener parent, CheckBoxPreference preference) {
        this.parent = parent;
        this.preference = preference;
    }
    
    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.parent.screen);
        builder.setCancelable(true);
        builder.setTitle(R.string.automatic_backup_frequency);
        builder.setNegativeButton(android.R.string.cancel, new BackupCancelListener(this, this.preference));
        builder.setPositiveButton(android.R.string.ok, new BackupTimeConfirmListener(this, hourOfDay, minute));
        // The rows come from the automatic_backup_frequencies array, and selectedFrequency is
        // passed as the index of the row checked at first.
        builder.setSingleChoiceItems(R.array.automatic_backup_frequencies, this.parent.selectedFrequency, new BackupFrequencyListener(this));
        builder.create().show();
    }
}
