/*
 * Menu handler that shows a cancelable warning before the recovery override. Only OK goes on,
 * through FlashOverrideConfirmListener, to fetch the device manifest; Cancel just closes the
 * dialog.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.MenuItem;

class FlashOverrideMenuListener implements MenuItem.OnMenuItemClickListener {
	FlashOverrideMenuListener(RomManager romManager) {
		manager = romManager;
	}

	/**
	 * Dialog context, also read by FlashOverrideConfirmListener.
	 */
	final RomManager manager;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(R.string.recovery);                
        builder.setCancelable(true);
        builder.setMessage(R.string.flash_recovery_override);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok, new FlashOverrideConfirmListener(this));
        builder.create().show();
        // Returning true consumes the menu click.
        return true;
    }
}
