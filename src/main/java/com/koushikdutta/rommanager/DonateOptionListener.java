/*
 * Routes the donate dialog choice: index 0 starts the activity's own purchase request, and index 1
 * starts an in-app purchase of the realdonation product.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.talvadex.billing.BillingService;

class DonateOptionListener implements DialogInterface.OnClickListener {
	DonateOptionListener(DonateMenuListener m) {
		parent = m;
	}

	final DonateMenuListener parent;

	@Override
	public void onClick(DialogInterface dialog, int which) {
        // The indices follow the options array in DonateMenuListener; any other value does
        // nothing.
        if (which == 0) {
            parent.manager.requestPurchase();
        }
        else if (which == 1) {
            BillingService.purchase(parent.manager, "realdonation", null);
        }
    }
}
