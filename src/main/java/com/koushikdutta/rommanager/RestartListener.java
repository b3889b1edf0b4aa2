/*
 * Button handler that asks the activity to refresh its device list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RestartListener implements DialogInterface.OnClickListener {
    RestartListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.refreshDeviceList();
    }
}
