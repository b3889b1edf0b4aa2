/*
 * Sends one analytics check-in event per date-change broadcast, carrying the detected device and
 * the license check result as text, then stops the tracker. Exceptions are swallowed, so a failed
 * check-in does not crash the receiver.
 */
package com.koushikdutta.rommanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class CheckinReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                // try to do a hit here
                GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
                SettingsDb settings = SettingsDb.getInstance(context);
                Boolean licensed = RomUtils.checkLicense(context, null);
                tracker.trackEvent("checkin", settings.getString("detected_device"), String.valueOf(licensed), 0);
                tracker.stop();
            }
        }
        catch (Exception ex) {
        }
    }
}
