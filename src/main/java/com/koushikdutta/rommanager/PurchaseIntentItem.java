/*
 * A buy-screen row that, when selected, gets a purchase intent from the billing service for its
 * product and the activity's device id, then starts it for a result.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

import com.talvadex.billing.BillingService;

class PurchaseIntentItem extends ListItem {
    final BuyActivity activity;
    private final BillingService billing;
    private final String sku;

    PurchaseIntentItem(BuyActivity activity, ActivityBase base, int iconResource, int title, int summary,
                       BillingService billingService, String skuid)
    {
        super(base, iconResource, title, summary);
        this.activity = activity;
        this.billing = billingService;
        this.sku = skuid;
    }

    @Override
    public void onSelected(View view) {
        super.onSelected(view);
        Intent intent = this.billing.getPurchaseIntent(this.activity, this.sku, this.activity
                .deviceId);
        // The outcome comes back to the activity's onActivityResult with request code 0x9c60.
        this.activity.startActivityForResult(intent, 0x9c60);
    }
}
