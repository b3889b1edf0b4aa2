/*
 * Stops the download service only when no download is flagged and no download thread is set;
 * otherwise it does nothing.
 */
package com.koushikdutta.rommanager;

class StopServiceIfIdleRunnable implements Runnable {
    final DownloadService service;

    StopServiceIfIdleRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (!service.downloading && service.downloadThread == null)
            service.stopSelf();
    }
}
