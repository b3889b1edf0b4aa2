/*
 * Posted by DownloadThread when downloading one URL throws. It reports the failure to the listener
 * on the handler's thread and skips the call if the listener is null or cancelled.
 */
package com.koushikdutta.rommanager;

class DownloadErrorRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final DownloadProgressCallback listener;

        DownloadErrorRunnable(DownloadThread downloadThread, DownloadProgressCallback listener) {
            this.downloadThread = downloadThread;
            this.listener = listener;
        }
        @Override
        public void run() {
            if (listener != null && !listener.isCancelled()) {
                listener.onError();
            }
        }
    }
