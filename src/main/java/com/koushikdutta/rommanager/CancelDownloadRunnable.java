/*
 * Cancels a ROM download. It flags a RomDownloadThread, which stops at its next read, then clears
 * all of the service's notifications and stops the service.
 */
package com.koushikdutta.rommanager;

/**
 * Stops the running download and its notification.
 */
class CancelDownloadRunnable implements Runnable {
    final DownloadService service;

    CancelDownloadRunnable(DownloadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.downloadThread instanceof RomDownloadThread)
            ((RomDownloadThread) service.downloadThread).cancelled = true;
        service.notificationManager.cancelAll();
        service.stopService();
    }
}
