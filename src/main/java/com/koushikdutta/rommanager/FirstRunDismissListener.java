/*
 * Clears the is_first_run setting, then moves on to the activity's root access check.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class FirstRunDismissListener implements DialogInterface.OnClickListener {
    FirstRunDismissListener(RomManager manager) {
        this.manager = manager;
    }
    final RomManager manager;


    @Override
    public void onClick(DialogInterface dialog, int which) {
        manager.settings.put("is_first_run", false);
        manager.checkRootAccess();                              
    }
}
