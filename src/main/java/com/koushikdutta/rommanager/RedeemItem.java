/*
 * A buy-screen row that, when selected, asks the billing service to redeem its stored product for
 * this device, using the stored payload and the redeem source. The activity is passed as both
 * context and result listener. Unlike DonationRedeemItem, the product id is not fixed.
 */
package com.koushikdutta.rommanager;

import android.view.View;

import com.talvadex.billing.BillingService;
import com.talvadex.billing.PurchaseSource;

class RedeemItem extends ListItem {
    final BuyActivity activity;
    private final BillingService billing;
    private final String payload;
    private final String sku;

    RedeemItem(BuyActivity buyActivity, ActivityBase base, int resid, int titleid, int descriptionid,
               BillingService billingService, String skuid, String payloadValue)
    {
        super(base, resid, titleid, descriptionid);
        this.activity = buyActivity;
        this.billing = billingService;
        this.sku = skuid;
        this.payload = payloadValue;
    }

    @Override
    public void onSelected(View view) {
        super.onSelected(view);
        this.billing.redeem(this.activity, this.sku, this.activity.deviceId, this.payload,
                            PurchaseSource.REDEEM, this.activity);
    }
}
