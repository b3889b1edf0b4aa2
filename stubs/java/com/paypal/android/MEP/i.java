package com.paypal.android.MEP;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Stand-in: a PayPal invoice; the stand-in checkout does not itemize.
 */
public class i {
    final ArrayList<j> items = new ArrayList<j>();

    public void a(BigDecimal tax) {
    }

    public void b(BigDecimal shipping) {
    }

    public ArrayList<j> c() {
        return items;
    }
}
