package com.talvadex.billing;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the billing service's purchase screen (com.talvadex.billing.PURCHASE): it shows
 * nothing and answers at once, 10000 when the billing stand-in holds the product for the device
 * and 10001, no purchase found, otherwise.
 */
public class PurchaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean found = BillingService.getInstance().hasPurchase(getIntent().getStringExtra("device_id"), getIntent().getStringExtra("sku"));
        setResult(found ? 10000 : 10001);
        finish();
    }
}
