package com.talvadex.billing;

/**
 * Stand-in: hears how a purchase ended.
 */
public interface BillingCallback {
    void onPurchaseResult(PurchaseResult result);
}
