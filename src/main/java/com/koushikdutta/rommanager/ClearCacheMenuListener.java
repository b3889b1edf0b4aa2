/*
 * Menu handler that puts cache clearing behind a cancelable confirmation dialog. Only its OK
 * button deletes anything, through ClearCacheConfirmListener; Cancel has no listener and just
 * closes the dialog.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.MenuItem;

class ClearCacheMenuListener implements MenuItem.OnMenuItemClickListener {
	ClearCacheMenuListener(RomManager romManager) {
		manager = romManager;
	}

	/**
	 * Dialog context, also read by ClearCacheConfirmListener for its toast.
	 */
	final RomManager manager;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.clear_cache);
        builder.setCancelable(true);
        builder.setMessage(R.string.clear_cache_confirm);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new ClearCacheConfirmListener(this));
        builder.create().show();
        // Returning true marks the menu click as handled.
        return true;
    }
}
