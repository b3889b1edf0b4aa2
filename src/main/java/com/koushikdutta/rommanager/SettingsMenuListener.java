/*
 * Menu handler that opens SettingsScreen for a result with request code 0, so the activity's
 * onActivityResult sees it return; the click counts as handled.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.MenuItem;

class SettingsMenuListener implements MenuItem.OnMenuItemClickListener {
	SettingsMenuListener(RomManager romManager) {
		manager = romManager;
	}

	final RomManager manager;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        final Intent intent = new Intent(manager, SettingsScreen.class);
        manager.startActivityForResult(intent, 0);
        return true;
    }
}
