/*
 * A serializable payment result delegate whose cancel, success and failure callbacks all do
 * nothing, so it can be passed wherever such a delegate is required.
 */
package com.koushikdutta.rommanager;

import java.io.Serializable;

public class PaymentListenerStub implements com.paypal.android.MEP.PayPalResultDelegate, Serializable {
    @Override
    public void onPaymentCanceled(String paymentStatus) {
    }

    @Override
    public void onPaymentSucceeded(String payKey, String paymentStatus) {
    }

    @Override
    public void onPaymentFailed(String paymentStatus, String correlationID, String payKey, String errorID, String errorMessage) {
    }
}
