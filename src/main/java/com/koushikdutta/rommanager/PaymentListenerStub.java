package com.koushikdutta.rommanager;

import java.io.Serializable;

public class PaymentListenerStub implements com.paypal.android.MEP.n, Serializable {
    @Override
    public void a(String paykey) {
    }

    @Override
    public void a(String first, String second) {
    }

    @Override
    public void a(String first, String second, String third, String fourth, String fifth) {
    }
}
