/*
 * Passes the button click to the activity's checkRecoveryLog; the dialog and button index are
 * unused.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RefreshClickListener implements DialogInterface.OnClickListener {
    RefreshClickListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dlg, int btn) {
        manager.checkRecoveryLog(); 
    }
}
