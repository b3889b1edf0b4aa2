/*
 * Runs on its own thread for UploadService. The shell step is one su command, so the folder is
 * removed only when tar succeeds, and success is then judged by the archive existing rather than
 * by the exit code.
 */
package com.koushikdutta.rommanager;

import java.io.File;

/**
 * Packs the first waiting backup folder into the upload archive through su, removes the folder,
 * and goes on with the upload.
 */
class CloudUploadThread extends Thread {
    final UploadService service;
    private final File[] files;
    private final File archive;

    CloudUploadThread(UploadService service, File[] files, File archive) {
        this.service = service;
        this.files = files;
        this.archive = archive;
    }

    @Override
    public void run() {
        // Only the first folder is packed, so the array must not be empty.
        File folder = files[0];
        String busybox = service.getFileStreamPath("busybox").getAbsolutePath();
        try {
            // -C changes to the folder's parent, so the archive stores paths starting from the
            // folder name.
            Helper.runShellScriptAndWait(service, String.format("mkdir -p %s ; %s tar czf %s -C %s %s && rm -rf %s",
                    archive.getParent(), busybox, archive.getAbsolutePath(), folder.getParent(), folder.getName(), folder.getAbsolutePath()));
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (archive.exists())
            service.handler.post(new StartUploadTask(service));
        else
            service.stopSelf();
    }
}
