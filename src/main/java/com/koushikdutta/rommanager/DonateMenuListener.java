/*
 * Donate menu handler. With a valid license, it offers two payment routes in a dialog that
 * DonateOptionListener handles; otherwise it opens BuyActivity.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;

class DonateMenuListener implements MenuItem.OnMenuItemClickListener {
	DonateMenuListener(RomManager m) {
		manager = m;
	}

	final RomManager manager;

	@Override
	public boolean onMenuItemClick(MenuItem item) {
        // present messagebox
        if (RomUtils.checkLicense(manager, null)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(manager);
            builder.setTitle(R.string.donate);
            // The order matters: DonateOptionListener maps index 0 to the PayPal purchase and
            // index 1 to the billing-service donation.
            String[] options = {
                "PayPal",
                "Android Market"
            };

            builder.setItems(options, new DonateOptionListener(this));
            builder.create().show();
        }
        else {
            Intent intent = new Intent(manager, BuyActivity.class);
            // Tells BuyActivity, through the activity's purchasePending flag, whether to use
            // in-app billing; its result returns to the activity with request code 1003.
            intent.putExtra("useInApp", manager.purchasePending);
            manager.startActivityForResult(intent, 1003);
        }
        // The click is handled in both branches.
        return true;
    }

}
