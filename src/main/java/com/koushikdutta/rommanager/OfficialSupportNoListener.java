/*
 * "No" handler for the unofficial-device question. It shows an alert, naming the device, that
 * there is no support for it. Nothing is flashed, though DeviceSelectListener has already saved
 * the device's settings.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class OfficialSupportNoListener implements DialogInterface.OnClickListener {
    OfficialSupportNoListener(DeviceSelectListener parent, DeviceInfo device) {
        this.parent = parent;
        this.device = device;
    }
    
    final DeviceSelectListener parent;
    private final DeviceInfo device;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RomUtils.showAlert(parent.callback.manager,
            parent.callback.manager.getString(R.string.sorry_no_talvadex, device.name));
    }
}
