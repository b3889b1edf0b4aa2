package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: one line of a PayPal invoice; the stand-in checkout does not itemize.
 */
public class j {
    public void a(String name) {
    }

    public void b(String id) {
    }

    public void a(BigDecimal total) {
    }

    public void b(BigDecimal unitPrice) {
    }

    public void a(int quantity) {
    }
}
