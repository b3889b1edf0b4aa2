/*
 * Posted to the UI handler by DownloadThread when a file is ready, whether freshly downloaded or
 * found in the cache. It passes the file's path to the listener unless the listener is null or
 * cancelled.
 */
package com.koushikdutta.rommanager;

import java.io.File;

class DownloadCompleteRunnable implements Runnable {
        final DownloadThread downloadThread;
        private final DownloadProgressCallback listener;
        private final File file;

        DownloadCompleteRunnable(DownloadThread downloadThread, DownloadProgressCallback listener, File file) {
            this.downloadThread = downloadThread;
            this.listener = listener;
            this.file = file;
        }
        @Override
        public void run() {
            if (listener != null && !listener.isCancelled())
                listener.onComplete(file.toString());
        }
    }
