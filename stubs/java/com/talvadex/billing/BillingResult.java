package com.talvadex.billing;

/**
 * Stand-in: whether the billing service could be reached.
 */
public class BillingResult {
    private final boolean failure;

    BillingResult(boolean failure) {
        this.failure = failure;
    }

    public boolean isFailure() {
        return failure;
    }
}
