package com.talvadex.billing;

import android.app.Activity;

import java.util.List;

/**
 * Stand-in: the billing client of the newer screens, over the same purchases as BillingService.
 */
public class TalvaDexBillingClient {
    static TalvaDexBillingClient instance;

    public static TalvaDexBillingClient getInstance() {
        if (instance == null)
            instance = new TalvaDexBillingClient();
        return instance;
    }

    public void checkPurchase(Activity activity, String productId, String deviceId, long timeout, final CheckPurchaseCallback callback) {
        BillingService.post(new Runnable() {
            public void run() {
                callback.onFinished(new CheckPurchaseResult(false));
            }
        });
    }

    public List<ClockworkOrder> getCachedClockworkPurchases(String deviceId) {
        return BillingService.getInstance().queryPurchases(deviceId);
    }
}
