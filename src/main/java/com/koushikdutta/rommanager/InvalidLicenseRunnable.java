/*
 * Shows an invalid-license dialog that tells the user to reinstall. As a Runnable it can be handed
 * to a handler or to runOnUiThread; it builds a dialog, so it has to run on the UI thread.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;

class InvalidLicenseRunnable implements Runnable {
	InvalidLicenseRunnable(RomManager m) {
		manager = m;
	}

	final RomManager manager;

	@Override
	public void run() {
        System.out.println("ok i am here?");
        AlertDialog.Builder builder = new AlertDialog.Builder(manager);
        builder.setTitle(R.string.invalid_license);
        builder.setMessage(R.string.reinstall_from_market);
        // Back cannot dismiss the dialog; only the OK button, which has no listener, closes it.
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.create().show();
    }
}
