/*
 * Dialog button handler that runs the given Runnable when clicked, whichever button or dialog
 * fired it.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RunnableClickListener implements DialogInterface.OnClickListener {
    private final Runnable action;

	RunnableClickListener(RomManager romManager, Runnable action) {
		manager = romManager;
		this.action = action;
	}

	final RomManager manager;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
