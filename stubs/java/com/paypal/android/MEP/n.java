package com.paypal.android.MEP;

/**
 * Stand-in: hears how a PayPal payment went.
 */
public interface n {
    void a(String payKey);
    void a(String payKey, String status);
    void a(String payKey, String errorId, String errorMessage, String status, String extra);
}
