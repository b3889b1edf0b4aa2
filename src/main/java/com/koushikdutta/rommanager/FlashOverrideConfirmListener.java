/*
 * OK handler for the recovery-override warning. It holds the menu listener only to reach the
 * activity, then asks the activity to fetch the device manifest, passing false.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class FlashOverrideConfirmListener implements DialogInterface.OnClickListener {
	final FlashOverrideMenuListener menuListener;

	FlashOverrideConfirmListener(FlashOverrideMenuListener override) {
		menuListener = override;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		menuListener.manager.fetchDeviceManifest(false);
    }
}
