package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: a PayPal payment; checkout shows its amount, currency, recipient and description.
 */
public class k {
    String currency, recipient, description;
    BigDecimal amount;

    public void a(String currency) {
        this.currency = currency;
    }

    public void a(BigDecimal amount) {
        this.amount = amount;
    }

    public void a(int type) {
    }

    public void b(String recipient) {
        this.recipient = recipient;
    }

    public void a(i invoice) {
    }

    public void e(String merchant) {
    }

    public void c(String description) {
        this.description = description;
    }

    public void d(String custom) {
    }

    public void g(String memo) {
    }
}
