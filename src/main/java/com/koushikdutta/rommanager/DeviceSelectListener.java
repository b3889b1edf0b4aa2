/*
 * Handles a pick from the device dialog. It saves the device's key and recovery commands to
 * settings and re-detects recovery info, then branches. Without prompting, it opens the version
 * picker. With prompting, an officially supported device is flashed at once, while an unofficial
 * one first asks the user whether to pick a version by hand.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

class DeviceSelectListener implements DialogInterface.OnClickListener {
    /**
     * Kept in the same order as the dialog's items, so which indexes it directly.
     */
    private final ArrayList devices;
    /**
     * Other listeners reach the activity through this field as callback.manager.
     */
    final DeviceListCallback callback;

    private final boolean promptUser;

    DeviceSelectListener(DeviceListCallback list, ArrayList infos, boolean prompt) {
        callback = list;
        devices = infos;
        promptUser = prompt;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DeviceInfo device = (DeviceInfo)devices.get(which);
        
        // Settings are written before any branch, so they persist even if the user later answers
        // no.
        callback.manager.settings.setString("detected_device", device.key);
        callback.manager.settings.setBoolean("readonly_recovery", device.readonlyRecovery);
        callback.manager.settings.setString("reboot_recovery", device.rebootRecovery);
        callback.manager.settings.setString("flash_recovery", device.flashRecovery);
        RomUtils.syncRecoverySettings(callback.manager.settings);
        
        callback.manager.detectRecoveryInfo(false);
        // Built on every click but run only when prompting is on and the device is officially
        // supported.
        Runnable action = new DeviceFlashRunnable(this, device);
        if (!promptUser || !device.officiallySupported) {
    
            Runnable pickVersion = new VersionPickerRunnable(this);
            if (!promptUser) {
                pickVersion.run();
            }
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(callback.manager);
    
                builder.setMessage(callback.manager.getString(R.string.not_officially_supported, device.name));
                builder.setPositiveButton(R.string.yes, new OfficialSupportYesListener(this, pickVersion));
                builder.setNegativeButton(R.string.no, new OfficialSupportNoListener(this, device));
        
                builder.create().show();
            }
        }
        else {
            action.run();
        }
    }
}
