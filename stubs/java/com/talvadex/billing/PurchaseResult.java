package com.talvadex.billing;

/**
 * Stand-in: how a purchase ended.
 */
public enum PurchaseResult {
    SUCCEEDED, CANCELLED, FAILED
}
