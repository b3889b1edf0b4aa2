/*
 * Button handler for the success message shown after a non-touch flash. It opens a confirmation
 * about upgrading to touch recovery, passing TouchUpgradeDeclineListener as the first listener and
 * null as the second.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class TouchUpgradePromptListener implements DialogInterface.OnClickListener {
	TouchUpgradePromptListener(RecoveryFlashCallback callback) {
		parent = callback;
	}

	final RecoveryFlashCallback parent;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        RomUtils.showConfirmDialog(
        		parent.downloadTask.manager,
        		R.string.talvadex_touch_upgrade,
        		new TouchUpgradeDeclineListener(this),
        		null);
    }
}
