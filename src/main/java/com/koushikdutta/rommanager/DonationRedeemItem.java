/*
 * A buy-screen row that, when selected, asks the billing service to redeem the fixed "donation"
 * product for this device with the stored code. It passes the activity as both context and result
 * listener.
 */
package com.koushikdutta.rommanager;

import android.view.View;

import com.talvadex.billing.BillingService;
import com.talvadex.billing.PurchaseSource;

class DonationRedeemItem extends ListItem {
    final BuyActivity activity;
    private final BillingService billing;
    private final String code;

    DonationRedeemItem(BuyActivity buyActivity, ActivityBase base, int resid, int
            titleid, int descriptionid,
            BillingService billingService, String codeValue)
    {
        super(base, resid, titleid, descriptionid);
        this.activity = buyActivity;
        this.billing = billingService;
        this.code = codeValue;
    }

    @Override
    public void onSelected(View view) {
        super.onSelected(view);
        // Where RedeemItem passes its stored product id and payload, this call uses the fixed id
        // "donation" and the code.
        this.billing.redeem(this.activity, "donation", this.activity.deviceId, this.code,
                            PurchaseSource.REDEEM, this.activity);
    }

}
