/*
 * Menu entry that starts DownloadService in interactive mode after the recovery and license checks
 * pass. When RomUtils.hasRomProperties() is false, it shows a message that updates are not
 * supported instead.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

class OtaUpdateItem extends ListItem {
    final RomManager owner;

    OtaUpdateItem(RomManager owner, ActivityBase activity, int title, int summary, int icon) {
        super(activity, title, summary, icon);
        this.owner = owner;
    }
    public void onSelected(View parent) {
        if (!owner.hasRecoveryInstalled())
            return;

        // Each failed check returns before the service is touched, so the order of the checks
        // decides which message appears.
        if (!RomUtils.checkLicense(owner, owner)) {
            RomUtils.showMessage(owner, R.string.premium_only);
            return;
        }
        if (!RomUtils.hasRomProperties()) {
            RomUtils.showMessage(owner, R.string.ota_not_supported_extended);
        }
        else {
            Intent intent = new Intent(owner, DownloadService.class);
            intent.putExtra("interactive", true);
            owner.startService(intent);
        }
    }
}
