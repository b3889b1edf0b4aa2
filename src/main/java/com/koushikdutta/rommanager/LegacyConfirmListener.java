/*
 * Builds the download URL for the chosen legacy recovery and starts it. Which path is taken
 * depends on whether the recovery is read-only.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class LegacyConfirmListener implements DialogInterface.OnClickListener {
    LegacyConfirmListener(FlashLegacyItem parent) {
        this.parent = parent;
    }
    final FlashLegacyItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String detectedDevice = parent.manager.settings.getString("detected_device");
        boolean isReadOnly = parent.manager.settings.getBoolean("readonly_recovery", false);
        // selectedIndex comes from LegacyChoiceListener, or stays at 0 when nothing was tapped.
        String legacyName = parent.manager.items[parent.selectedIndex];
        if (!isReadOnly) {                  
            // download the url
            String downloadUrl = String.format(parent.manager.urlTemplate, legacyName, detectedDevice);
            parent.manager.downloadRecoveryAuto(legacyName, downloadUrl, true);
            return;
        }
        else {
            // A read-only recovery uses the zip template and goes through runWithWifiCheck instead
            // of a direct flash.
            String downloadUrl = String.format(parent.manager.urlTemplateAlt, legacyName, detectedDevice);
            parent.manager.runWithWifiCheck(legacyName, downloadUrl);
        }           
    }
}
