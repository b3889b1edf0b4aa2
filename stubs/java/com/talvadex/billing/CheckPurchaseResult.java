package com.talvadex.billing;

/**
 * Stand-in: whether a purchase check could reach the billing service.
 */
public class CheckPurchaseResult {
    private final boolean error;

    CheckPurchaseResult(boolean error) {
        this.error = error;
    }

    public boolean isError() {
        return error;
    }
}
