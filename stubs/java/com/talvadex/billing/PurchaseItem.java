package com.talvadex.billing;

/**
 * Stand-in: a purchase as the billing service lists it.
 */
public class PurchaseItem {
    private final String productId;
    private final String developerPayload;

    PurchaseItem(String productId, String developerPayload) {
        this.productId = productId;
        this.developerPayload = developerPayload;
    }

    public String getProductId() {
        return productId;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
