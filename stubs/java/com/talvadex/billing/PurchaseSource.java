package com.talvadex.billing;

/**
 * Stand-in: where a purchase is paid.
 */
public enum PurchaseSource {
    PAYPAL, MARKET_INAPP, REDEEM
}
