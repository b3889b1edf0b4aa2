package com.koushikdutta.rommanager;

import java.io.File;
import java.io.FileFilter;

/**
 * A backup waiting for the cloud is a folder.
 */
class CloudFileFilter implements FileFilter {
    final UploadService service;

    CloudFileFilter(UploadService service) {
        this.service = service;
    }

    @Override
    public boolean accept(File file) {
        return file.isDirectory();
    }
}
