package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: one line of a PayPal invoice.
 */
public class j {
    String name, id;
    BigDecimal total, unitPrice;
    int quantity;

    public void a(String name) {
        this.name = name;
    }

    public void b(String id) {
        this.id = id;
    }

    public void a(BigDecimal total) {
        this.total = total;
    }

    public void b(BigDecimal unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void a(int quantity) {
        this.quantity = quantity;
    }
}
