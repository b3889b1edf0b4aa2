/*
 * Posted by DownloadThread before each network download. It shows the activity's progress bar and
 * sets it to the URL's slice start; with no activity it does nothing.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;

class ShowProgressRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final Activity activity;
        private final int progress;

        ShowProgressRunnable(DownloadThread downloadThread, Activity activity, int progress) {
            this.downloadThread = downloadThread;
            this.activity = activity;
            this.progress = progress;
        }

        @Override
        public void run() {
            if (activity != null) {
                activity.setProgressBarVisibility(true);
                activity.setProgress(progress);
            }
        }
    }
