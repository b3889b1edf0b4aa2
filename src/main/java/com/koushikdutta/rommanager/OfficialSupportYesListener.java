/*
 * "Yes" handler for the unofficial-device question. It runs the action it was given, which
 * DeviceSelectListener sets to the version picker.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class OfficialSupportYesListener implements DialogInterface.OnClickListener {
    OfficialSupportYesListener(DeviceSelectListener parent, Runnable action) {
        this.parent = parent;
        this.action = action;
    }
    
    final DeviceSelectListener parent;
    private final Runnable action;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
