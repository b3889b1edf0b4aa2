/*
 * Posted by DownloadThread at most once per 50,000 bytes read, this moves the activity's progress
 * bar to a value on the 0–10000 scale. With no activity it does nothing.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;

class UpdateProgressRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final Activity activity;
        private final int progress;

        UpdateProgressRunnable(DownloadThread downloadThread, Activity activity, int progress) {
            this.downloadThread = downloadThread;
            this.activity = activity;
            this.progress = progress;
        }
        @Override
        public void run() {
            if (activity != null)
                activity.setProgress(progress);
        }
    }
