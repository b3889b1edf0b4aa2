package com.paypal.android.MEP;

/**
 * Stand-in: hears how a PayPal payment went.
 */
public interface PayPalResultDelegate {
    void onPaymentCanceled(String paymentStatus);
    void onPaymentSucceeded(String payKey, String paymentStatus);
    void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage);
}
