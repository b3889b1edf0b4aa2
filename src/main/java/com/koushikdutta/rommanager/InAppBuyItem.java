/*
 * A buy-screen row that starts an in-app market purchase when its launch intent carries a true
 * useInApp extra. Otherwise, including when the intent is null, it just opens the market page. The
 * purchase uses the activity's device id and the stored payload, and the activity gets the result.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.view.View;

import com.talvadex.billing.BillingService;
import com.talvadex.billing.PromptMode;
import com.talvadex.billing.PurchaseSource;

class InAppBuyItem extends ListItem {
    final BuyActivity activity;
    private final Intent intent;
    private final String payload;
    private final String sku;

    InAppBuyItem(BuyActivity buyActivity, ActivityBase activitybase, int iconResourceId, int title, int description, Intent launchIntent, String skuid, String payloadValue)
    {
        super(activitybase, iconResourceId, title, description);
        this.activity = buyActivity;
        this.intent = launchIntent;
        this.sku = skuid;
        this.payload = payloadValue;
    }

    @Override
    public void onSelected(View view) {
        super.onSelected(view);
        // If the intent is null or its useInApp extra is missing or false, the billing service is
        // never called.
        if(this.intent == null || !this.intent.getBooleanExtra("useInApp", false)) {
            RomUtils.openMarketPage(this.activity);
            return;
        }

        // Apart from the source, this matches PaypalBuyItem's purchase call, except that the
        // boolean argument here is true.
        BillingService.getInstance().purchase(this.activity, this.sku, this.activity.deviceId,
                PromptMode.PROMPT_EMAIL, true, this.payload,
                                              PurchaseSource.MARKET_INAPP, this.activity);
    }
}
