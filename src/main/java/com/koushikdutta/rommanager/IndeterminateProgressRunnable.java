/*
 * Posted once the connection reports its content length. A length of -1, meaning the server gave
 * none, switches the activity's progress bar to indeterminate; any other value makes it
 * determinate. The URL is only used in the log line.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.util.Log;

class IndeterminateProgressRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final Activity activity;
        private final int contentLength;
        private final String url;

        IndeterminateProgressRunnable(DownloadThread downloadThread, Activity activity, int contentLength, String fileUrl) {
            this.downloadThread = downloadThread;
            this.activity = activity;
            this.contentLength = contentLength;
            this.url = fileUrl;
        }
        @Override
        public void run() {
            if (activity != null) {
                activity.setProgressBarIndeterminate(contentLength == -1);
                Log.i("RomNexus", "Setting progress bar for " + url);
            }
        }
    }
