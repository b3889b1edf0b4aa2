/*
 * Posted from DownloadThread's finally block after each URL. It hides the activity's progress bar
 * and logs which URL finished; with no activity attached it does nothing.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.util.Log;

class HideProgressRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final Activity activity;
        private final String url;

        HideProgressRunnable(DownloadThread downloadThread, Activity activity, String url) {
            this.downloadThread = downloadThread;
            this.activity = activity;
            this.url = url;
        }
        @Override
        public void run() {
            if (activity != null) {
                Log.i("RomNexus", "Hiding progress bar for " + url);
                activity.setProgressBarVisibility(false);
            }
        }
    }
