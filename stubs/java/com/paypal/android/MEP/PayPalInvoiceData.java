package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Stand-in: a PayPal invoice; the stand-in checkout does not itemize.
 */
public class PayPalInvoiceData {
    final ArrayList<PayPalInvoiceItem> items = new ArrayList<PayPalInvoiceItem>();

    public void setTax(BigDecimal tax) {
    }

    public void setShipping(BigDecimal shipping) {
    }

    public ArrayList<PayPalInvoiceItem> getInvoiceItems() {
        return items;
    }
}
