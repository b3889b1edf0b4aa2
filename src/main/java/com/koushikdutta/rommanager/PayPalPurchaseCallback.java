package com.koushikdutta.rommanager;

import android.content.Intent;

import java.math.BigDecimal;

import org.json.JSONObject;

class PayPalPurchaseCallback implements DownloadProgressCallback {
	PayPalPurchaseCallback(RomManager m) {
		manager = m;
	}

	final RomManager manager;

	@Override
	public void onFailure() {
        RomUtils.showMessage(manager, R.string.no_connection);
    }

    @Override
    public void onSuccess(String name) {
        try
        {
        // now present paypal
            RomUtils.initPayPal(manager);

            JSONObject json = new JSONObject(IoUtils.readFile(name));
            JSONObject purchaseRequest = json.getJSONObject("purchase_request");
            double fAmount = purchaseRequest.getDouble("price");
            String id = purchaseRequest.getString("id");
            if (RomUtils.isBlankOrNull(id))
                throw new Exception("Null ID purchase ID was returned.");

            final String format = "ROM Manager Premium - Transaction #" + id;

            com.paypal.android.MEP.k payment = new com.paypal.android.MEP.k();
            payment.a("USD");
            payment.a(new BigDecimal(fAmount));
            payment.a(0);

            if (RomUtils.serverType == 0) {
                payment.b("test-seller@shop.example");
            }
            else {
                payment.b("merchant@shop.example");
            }
            
            com.paypal.android.MEP.i details = new com.paypal.android.MEP.i();
            details.a(new BigDecimal("0"));
            details.b(new BigDecimal("0"));

            com.paypal.android.MEP.j primary = new com.paypal.android.MEP.j();
            primary.a(format);
            primary.b(format);
            primary.a(new BigDecimal(fAmount));
            primary.b(new BigDecimal(fAmount));
            primary.a(1);
            details.c().add(primary);
            payment.a(details);
            payment.e("Example Merchant");
            payment.c(format);
            payment.d(format);
            payment.g(format);

            Intent paypalIntent = com.paypal.android.MEP.e.a().a(payment, manager, new PaymentListenerStub());
            manager.startActivityForResult(paypalIntent, 1001);
        } catch (Exception e) {
            e.printStackTrace();
            RomUtils.showMessage(manager, R.string.no_connection);
        }
    }
    
    @Override
    public boolean isInitialized() {
        return manager.initialized;
    }
}
