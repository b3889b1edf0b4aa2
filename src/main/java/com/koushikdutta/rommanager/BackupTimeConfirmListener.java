/*
 * Saves an automatic backup schedule when OK is pressed in the frequency dialog. It stores the
 * frequency chosen so far and a next run time built from today's date with the picked hour and
 * minute. It then asks the settings screen to refresh its backup entry.
 */
package com.koushikdutta.rommanager;

import android.app.AlarmManager;
import android.content.DialogInterface;

import java.util.Date;

class BackupTimeConfirmListener implements DialogInterface.OnClickListener {
    final BackupTimeSetListener parent;
    private final int hour;
    private final int minute;
    
    BackupTimeConfirmListener(BackupTimeSetListener parent, int hour, int minute) {
        this.parent = parent;
        this.hour = hour;
        this.minute = minute;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.parent.screen.settings.putInt("backup_frequency", this.parent.parent.selectedFrequency);
        
        Date d = new Date();
        d.setHours(this.hour);
        d.setMinutes(this.minute);
        // Seconds are zeroed, but milliseconds keep the current clock value.
        d.setSeconds(0);
        
        // Example: picking 02:30 at 15:00 gives today's 02:30, which is earlier than now, so the
        // check below moves it to 02:30 tomorrow.
        long nextBackup = d.getTime();
        
        // A time already passed today means the same time tomorrow
        if (nextBackup < System.currentTimeMillis())
            nextBackup += AlarmManager.INTERVAL_DAY;
        
        this.parent.parent.screen.settings.putLong("next_backup", nextBackup);
        this.parent.parent.screen.updateAutomaticBackupPreference();
    }
}
