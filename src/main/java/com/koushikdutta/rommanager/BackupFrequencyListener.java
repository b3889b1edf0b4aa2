/*
 * Records the row tapped in the backup frequency list on BackupTimeClickListener, stored as the
 * row index plus one.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class BackupFrequencyListener implements DialogInterface.OnClickListener {
    final BackupTimeSetListener parent;
    
    BackupFrequencyListener(BackupTimeSetListener parent) {
        this.parent = parent;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Example: tapping row index 2 sets selectedFrequency to 3.
        this.parent.parent.selectedFrequency = which + 1;
    }
}
