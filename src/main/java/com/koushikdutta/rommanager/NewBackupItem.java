package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

/**
 * Starts the upload of the backups waiting for the cloud.
 */
class NewBackupItem extends ListItem {
    final CloudBackups activity;

    NewBackupItem(CloudBackups activity, ActivityBase base, int title, int summary, int icon) {
        super(base, title, summary, icon);
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startService(new Intent(activity, UploadService.class));
    }
}
