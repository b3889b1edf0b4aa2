/*
 * OK button of the install-queue dialog, with two paths. When the browser is installing a ROM
 * package, it stores the zips on the package, hands the package to DownloadService and opens the
 * Downloading screen. Otherwise it goes straight to the reboot-and-install prompt for the local
 * zips.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

class QueueInstallClickListener implements DialogInterface.OnClickListener {
        final ZipPreferenceClickListener zipClick;
        private final ArrayList zips;

        QueueInstallClickListener(ZipPreferenceClickListener zipClick, ArrayList zips) {
            this.zipClick = zipClick;
            this.zips = zips;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (zipClick.installRom.romPackage != null) {
                // The zips are attached to the package before the package is put into the service
                // intent.
                zipClick.installRom.romPackage.zipFiles = zips;
                Intent queueDownload = new Intent(zipClick.installRom, DownloadService.class);
                queueDownload.putExtra("rompackage", zipClick.installRom.romPackage);
                zipClick.installRom.startService(queueDownload);
                zipClick.installRom.startActivity(new Intent(zipClick.installRom, Downloading.class));
            }
            else {
                // The same call and tracking event as the direct install in
                // ZipPreferenceClickListener.
                RomUtils.promptRebootInstall(zipClick.installRom, zips, false);
                zipClick.installRom.trackEvent("Install", "SD Card", "SD Card");
            }
        }
    }
