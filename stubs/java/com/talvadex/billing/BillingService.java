package com.talvadex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the billing service. Purchases live in memory and only a test adds them
 * (addPurchase), so every purchase, redeem and check answers unpaid unless a test said otherwise.
 * Answers arrive on the main thread, as the service's would.
 */
public class BillingService {
    static final ArrayList<ClockworkOrder> purchases = new ArrayList<ClockworkOrder>();
    static BillingService instance;

    public static BillingService getInstance() {
        if (instance == null)
            instance = new BillingService();
        return instance;
    }

    /** For tests: records that the device bought the product. */
    public static void addPurchase(String deviceId, String productId, String developerPayload) {
        purchases.add(new ClockworkOrder(deviceId, productId, developerPayload));
    }

    /** For tests: forgets every purchase. */
    public static void clearPurchases() {
        purchases.clear();
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public List<ClockworkOrder> queryPurchases(String deviceId) {
        ArrayList<ClockworkOrder> ret = new ArrayList<ClockworkOrder>();
        for (ClockworkOrder order: purchases) {
            if (order.deviceId.equals(deviceId))
                ret.add(order);
        }
        return ret;
    }

    boolean hasPurchase(String deviceId, String productId) {
        for (ClockworkOrder order: queryPurchases(deviceId)) {
            if (order.getProductId().equals(productId))
                return true;
        }
        return false;
    }

    /** Connects to the service, then lets the listener look at the purchases. */
    public void startPurchase(Activity activity, String productId, String deviceId, long timeout, final BillingCheckListener listener) {
        post(new Runnable() {
            public void run() {
                listener.onCheckResult(new BillingResult(false));
            }
        });
    }

    public void purchase(Activity activity, final String sku, final String deviceId, PromptMode mode, boolean inApp, String payload, PurchaseSource source, final BillingCallback callback) {
        post(new Runnable() {
            public void run() {
                callback.onPurchaseResult(hasPurchase(deviceId, sku) ? PurchaseResult.SUCCEEDED : PurchaseResult.FAILED);
            }
        });
    }

    public void redeem(Activity activity, String sku, String deviceId, String code, PurchaseSource source, BillingCallback callback) {
        purchase(activity, sku, deviceId, PromptMode.PROMPT_EMAIL, false, code, source, callback);
    }

    /** A market purchase with no one to tell of its result: the service's purchase screen. */
    public static void purchase(Activity activity, String sku, String payload) {
        activity.startActivity(getInstance().getPurchaseIntent(activity, sku, null));
    }

    /** The service's own purchase screen; its result comes back to the caller. */
    public Intent getPurchaseIntent(Context context, String sku, String deviceId) {
        return new Intent("com.talvadex.billing.PURCHASE").putExtra("sku", sku).putExtra("device_id", deviceId);
    }

    /** Tells the listener whether the device bought premium. */
    public void a(Context context, final String deviceId, final y listener) {
        post(new Runnable() {
            public void run() {
                listener.a(new z(hasPurchase(deviceId, "donation")));
            }
        });
    }
}
