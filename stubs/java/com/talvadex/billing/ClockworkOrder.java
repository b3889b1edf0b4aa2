package com.talvadex.billing;

/**
 * Stand-in: one purchase of the billing stand-in.
 */
public class ClockworkOrder extends PurchaseItem {
    final String deviceId;

    ClockworkOrder(String deviceId, String productId, String developerPayload) {
        super(productId, developerPayload);
        this.deviceId = deviceId;
    }
}
