package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the PayPal payment library: it pays nothing; checkout is an intent for PayPal's
 * own screen, whose result comes back to the caller.
 */
public class e {
    static e instance;
    String appId;
    int server;

    public static e a(Context context, String appId, int server) {
        instance = new e();
        instance.appId = appId;
        instance.server = server;
        return instance;
    }

    public static e a() {
        return instance;
    }

    public Intent a(k payment, Context context, n listener) {
        return new Intent("com.paypal.android.MEP.CHECKOUT")
            .putExtra("recipient", payment.recipient)
            .putExtra("amount", payment.amount.toPlainString())
            .putExtra("currency", payment.currency)
            .putExtra("description", payment.description);
    }
}
