/*
 * Button handler that calls the activity's showWhatsNew.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class ReloadListener implements DialogInterface.OnClickListener {
    ReloadListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.showWhatsNew();
    }
}
