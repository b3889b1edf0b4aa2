/*
 * Dialog button handler that asks DownloadService to stop the current download by starting the
 * service with a cancel_download extra.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

class CancelDownloadListener implements DialogInterface.OnClickListener {
	CancelDownloadListener(RomManager recoveryManager) {
		manager = recoveryManager;
	}

	final RomManager manager;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        final Intent intent = new Intent(manager, DownloadService.class);
        // The boolean extra signals the cancellation; startService delivers the intent to the
        // service whether or not it is already running.
        intent.putExtra("cancel_download", true);
        manager.startService(intent);
    }
}
