package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the PayPal payment library: it pays nothing; checkout is an intent for PayPal's
 * own screen, whose result comes back to the caller.
 */
public class PayPal {
    static PayPal instance;
    String appId;
    int server;

    public static PayPal initWithAppID(Context context, String appId, int server) {
        instance = new PayPal();
        instance.appId = appId;
        instance.server = server;
        return instance;
    }

    public static PayPal getInstance() {
        return instance;
    }

    public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
        return new Intent("com.paypal.android.MEP.CHECKOUT")
            .putExtra("recipient", payment.recipient)
            .putExtra("amount", payment.amount.toPlainString())
            .putExtra("currency", payment.currency)
            .putExtra("description", payment.description);
    }
}
