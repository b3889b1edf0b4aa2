/*
 * Positive-button handler for the clear-cache confirmation: it deletes the download directory on
 * external storage recursively, then confirms with a short toast.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

class ClearCacheConfirmListener implements DialogInterface.OnClickListener {
	ClearCacheConfirmListener(ClearCacheMenuListener listener) {
		menuListener = listener;
	}

	final ClearCacheMenuListener menuListener;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        RomUtils.deleteRecursive(new File("/sdcard/talvadex/download"));
        // The toast appears whenever deleteRecursive returns without throwing, and uses the menu
        // listener's activity as its context.
        Toast.makeText(menuListener.manager, R.string.download_cache_cleared, Toast.LENGTH_SHORT).show();
    }
}
