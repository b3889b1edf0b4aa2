package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: a PayPal payment.
 */
public class k {
    String currency, recipient, merchant, description, custom, memo;
    BigDecimal amount;
    int type;
    i invoice;

    public void a(String currency) {
        this.currency = currency;
    }

    public void a(BigDecimal amount) {
        this.amount = amount;
    }

    public void a(int type) {
        this.type = type;
    }

    public void b(String recipient) {
        this.recipient = recipient;
    }

    public void a(i invoice) {
        this.invoice = invoice;
    }

    public void e(String merchant) {
        this.merchant = merchant;
    }

    public void c(String description) {
        this.description = description;
    }

    public void d(String custom) {
        this.custom = custom;
    }

    public void g(String memo) {
        this.memo = memo;
    }
}
