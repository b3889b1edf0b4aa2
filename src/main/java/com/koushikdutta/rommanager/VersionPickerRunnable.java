/*
 * Shows a list of recovery versions, taken from the talvadex_versions array resource, so the user
 * can set the installed version by hand. The chosen position goes to VersionSelectListener, whose
 * index mapping depends on the order of that array.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;

class VersionPickerRunnable implements Runnable {
    VersionPickerRunnable(DeviceSelectListener p) {
        parent = p;
    }
    
    final DeviceSelectListener parent;

    @Override
    public void run() {
        AlertDialog.Builder builder = new AlertDialog.Builder(parent.callback.manager);
        
        builder.setTitle(R.string.confirm_version);

        String [] choices = parent.callback.manager.getResources().getStringArray(R.array.talvadex_versions);
        builder.setItems(choices, new VersionSelectListener(this));
        
        builder.create().show();
    }
}
