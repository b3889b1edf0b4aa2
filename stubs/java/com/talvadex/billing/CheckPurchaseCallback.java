package com.talvadex.billing;

/**
 * Stand-in: hears that a purchase check ended.
 */
public interface CheckPurchaseCallback {
    void onFinished(CheckPurchaseResult result);
}
