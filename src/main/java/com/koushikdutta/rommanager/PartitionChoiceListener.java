/*
 * Receives check changes from the restore partition dialog and holds the BackupOptionsListener
 * that opened that dialog.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class PartitionChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    final BackupOptionsListener options;

    PartitionChoiceListener(BackupOptionsListener backupOptionsListener) {
        this.options = backupOptionsListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
    }
}
