/*
 * Listener given to the touch-upgrade confirmation dialog. On click, it calls
 * flashTouchRecovery(false) on the activity, reached through the chain of prompt, callback and
 * download task.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class TouchUpgradeDeclineListener implements DialogInterface.OnClickListener {
	TouchUpgradeDeclineListener(TouchUpgradePromptListener prompt) {
		this.prompt = prompt;
	}

	final TouchUpgradePromptListener prompt;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        prompt.parent.downloadTask.manager.flashTouchRecovery(false);
    }
}
