package com.paypal.android.MEP;

import java.math.BigDecimal;

/**
 * Stand-in: one line of a PayPal invoice; the stand-in checkout does not itemize.
 */
public class PayPalInvoiceItem {
    public void setName(String name) {
    }

    public void setID(String id) {
    }

    public void setTotalPrice(BigDecimal total) {
    }

    public void setUnitPrice(BigDecimal unitPrice) {
    }

    public void setQuantity(int quantity) {
    }
}
