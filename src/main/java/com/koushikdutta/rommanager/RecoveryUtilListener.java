/*
 * Calls RomUtils.isSdCardMounted with the activity and ignores the returned value.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RecoveryUtilListener implements DialogInterface.OnClickListener {
    RecoveryUtilListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dlg, int which) {
        RomUtils.isSdCardMounted(manager);  
    }
}
