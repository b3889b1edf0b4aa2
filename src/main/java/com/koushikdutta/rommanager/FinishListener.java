/*
 * Button handler that closes the activity by calling finish; the dialog and button index are
 * unused.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class FinishListener implements DialogInterface.OnClickListener {
    FinishListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.finish();               
    }
}
