package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Stand-in: a PayPal invoice.
 */
public class i {
    BigDecimal tax, shipping;
    final ArrayList<j> items = new ArrayList<j>();

    public void a(BigDecimal tax) {
        this.tax = tax;
    }

    public void b(BigDecimal shipping) {
        this.shipping = shipping;
    }

    public ArrayList<j> c() {
        return items;
    }
}
