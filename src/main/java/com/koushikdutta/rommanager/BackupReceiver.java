/*
 * Answers a broadcast by starting a ScheduledBackupThread, so the backup work runs outside the
 * receiver's callback.
 */
package com.koushikdutta.rommanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BackupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        Thread t = new ScheduledBackupThread(this, context);
        t.start();
    }
}
