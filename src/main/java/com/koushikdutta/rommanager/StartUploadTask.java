/*
 * Posted to the service handler so startNextTask runs on the handler's thread, not the uploading
 * thread.
 */
package com.koushikdutta.rommanager;

class StartUploadTask implements Runnable {
    final UploadService service;

    StartUploadTask(UploadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startNextTask();
    }
}
