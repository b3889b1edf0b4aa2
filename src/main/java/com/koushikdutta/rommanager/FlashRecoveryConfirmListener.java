/*
 * Handles yes in FlashRecoveryItem's custom-recovery confirmation by opening the InstallRom screen
 * from that item's owning activity.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

class FlashRecoveryConfirmListener implements DialogInterface.OnClickListener {
    final FlashRecoveryItem owner;

    FlashRecoveryConfirmListener(FlashRecoveryItem owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent recoveryIntent = new Intent(owner.owner, InstallRom.class);
        owner.owner.startActivity(recoveryIntent);
    }
}
