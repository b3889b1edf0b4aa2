/*
 * Shows the cloud backups screen. It opens with a section for the current device holding a
 * new-backup entry, then fetches the account's backup listing URL and hands the result to a
 * FetchCallback along with the detected device name.
 */
package com.koushikdutta.rommanager;

import android.os.Bundle;

public class CloudBackups extends ActivityBase
{
    /**
     * False until onDestroy runs, after which it stays true.
     */
    boolean destroyed = false;
    @Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);

        addSection(R.string.backups_for_current_device, new NewBackupItem(CloudBackups.this, CloudBackups.this, R.string.new_cloud_backup, 0, 0));
     
        String detectedDevice = Prefs.getInstance(this).getString("detected_device");
        StringBuilder url = new StringBuilder();
        url.append(String.format("%s/backup/%s",
                "https://backup.example",
                Prefs.getInstance(this).getString("account")
                ));
        
        RemoteFetcher.fetch(new String[] { url.toString() }, CloudBackups.this, false, null, true, new FetchCallback(this, detectedDevice));
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        destroyed = true;
    }
}
