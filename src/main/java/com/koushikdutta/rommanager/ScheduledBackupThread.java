/*
 * Runs a scheduled backup on its own thread. It first runs a license check and schedules the next
 * backup. It then runs a recovery script named ScheduledBackup- followed by the current timestamp.
 */
package com.koushikdutta.rommanager;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

class ScheduledBackupThread extends Thread {
    private final Context context;
    final BackupReceiver receiver;
    
    ScheduledBackupThread(BackupReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }
    
    @Override
    public void run() {
        RomUtils.checkLicense(this.context, null);
        RomUtils.scheduleNextBackup(this.context);
        
        // The format is year-month-day, then hour.minute.second on a 24-hour clock.
        String backupDate = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date());
        RomUtils.runRecoveryScript(this.context, "ScheduledBackup-" + backupDate);
    }
}
