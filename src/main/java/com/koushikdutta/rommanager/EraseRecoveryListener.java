/*
 * Positive-button handler that clears downloaded recovery files and records the erase, then asks
 * the activity to reload its device list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import java.io.File;

class EraseRecoveryListener implements DialogInterface.OnClickListener {

    EraseRecoveryListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deletes the talvadex download folder, sets erase_recovery, then refreshes the device
        // list.
        RomUtils.deleteRecursive(new File("/sdcard/talvadex/download"));
        // Stored before refreshDeviceList is called, so the setting is already in place when the
        // refresh starts.
        manager.settings.put("erase_recovery", true);
        manager.refreshDeviceList();                    
    }
}
