/*
 * On confirm, flashes the alternate recovery using the name, URL and clockwork flag that the
 * manifest fetch stored in settings.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class FlashAlternateConfirmListener implements DialogInterface.OnClickListener {
    FlashAlternateConfirmListener(FlashAlternateItem parent) {
        this.parent = parent;
    }
    final FlashAlternateItem parent;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = parent.manager.settings.getString("alternate_recovery_name");
        String url = parent.manager.settings.getString("alternate_recovery_url");
        // The flag defaults to false when no alternate recovery was ever saved.
        boolean isClockwork = parent.manager.settings.getBoolean("alternate_recovery_is_clockwork", false);

        parent.manager.downloadRecoveryAuto(name, url, isClockwork);
    }
}
