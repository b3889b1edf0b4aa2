/*
 * A buy-screen row that, when selected, starts a purchase with the PayPal source for the stored
 * product id and payload, tagged with the activity's device id. The activity is both the context
 * and the listener for the outcome.
 */
package com.koushikdutta.rommanager;

import android.view.View;

import com.talvadex.billing.BillingService;
import com.talvadex.billing.PromptMode;
import com.talvadex.billing.PurchaseSource;

class PaypalBuyItem extends ListItem {
    final BuyActivity activity;
    private final BillingService billing;
    private final String payload;
    private final String sku;

    PaypalBuyItem(BuyActivity buyActivity, ActivityBase base, int resid, int titleid, int descriptionid,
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
        // Apart from the source, this matches InAppBuyItem's purchase call, except that the
        // boolean argument here is false.
        this.billing.purchase(this.activity, this.sku, this.activity.deviceId, PromptMode
                .PROMPT_EMAIL, false, this.payload, PurchaseSource.PAYPAL, this.activity);
    }

}
