package com.koushikdutta.rommanager;

import java.io.File;

/**
 * Uploads the packed backup, deletes it, and goes on with the next.
 */
class UploadThread extends Thread {
    final UploadService service;

    UploadThread(UploadService service) {
        this.service = service;
    }

    @Override
    public void run() {
        try {
            service.upload();
            new File("/sdcard/talvadex/tar/upload.tgz").delete();
            service.handler.post(new StartUploadTask(service));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            service.stopSelf();
        }
    }
}
