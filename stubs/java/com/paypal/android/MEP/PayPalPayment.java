/*
 * Checkout's amount here is the subtotal alone, whereas PayPal adds the invoice's tax and shipping
 * to it.
 */
package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: a PayPal payment; checkout shows its amount, currency, recipient and description.
 */
public class PayPalPayment {
    String currency, recipient, description;
    BigDecimal amount;

    public void setCurrencyType(String currency) {
        this.currency = currency;
    }

    public void setSubtotal(BigDecimal amount) {
        this.amount = amount;
    }

    public void setPaymentType(int type) {
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setInvoiceData(PayPalInvoiceData invoice) {
    }

    public void setMerchantName(String merchant) {
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCustomID(String custom) {
    }

    public void setMemo(String memo) {
    }
}
