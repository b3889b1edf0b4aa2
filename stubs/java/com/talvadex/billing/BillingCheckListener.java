package com.talvadex.billing;

/**
 * Stand-in: hears that the billing service is ready.
 */
public interface BillingCheckListener {
    void onCheckResult(BillingResult result);
}
