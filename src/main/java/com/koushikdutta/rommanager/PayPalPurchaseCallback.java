/*
 * Receives the downloaded purchase request and opens PayPal checkout for it. onSuccess reads the
 * price and transaction id from the file's purchase_request object. It builds a one-item payment
 * in USD whose text fields all carry that id, then starts the checkout activity with request code
 * 1001. Any failure along the way, including a blank id, ends in the no-connection message instead
 * of checkout.
 */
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

            // RomUtils.initPayPal runs before this point, ahead of the PayPal.getInstance() call
            // below.
            JSONObject json = new JSONObject(FileUtils.readFile(name));
            JSONObject purchaseRequest = json.getJSONObject("purchase_request");
            // getDouble and getString throw if their field is missing, which lands in the catch
            // below.
            double fAmount = purchaseRequest.getDouble("price");
            String id = purchaseRequest.getString("id");
            if (RomUtils.isBlankOrNull(id))
                throw new Exception("Null ID purchase ID was returned.");

            // The same label is reused as the invoice item's name and ID, the description, the
            // custom ID and the memo, so the transaction id appears in each; for example, id 42
            // gives a label ending "Transaction #42".
            final String format = "ROM Manager Premium - Transaction #" + id;

            com.paypal.android.MEP.PayPalPayment payment = new com.paypal.android.MEP.PayPalPayment();
            payment.setCurrencyType("USD");
            payment.setSubtotal(new BigDecimal(fAmount));
            payment.setPaymentType(0);

            // The recipient depends on RomUtils.serverType: 0 picks the test recipient, and any
            // other value picks the live one.
            if (RomUtils.serverType == 0) {
                payment.setRecipient("test-seller@shop.example");
            }
            else {
                payment.setRecipient("merchant@shop.example");
            }
            
            com.paypal.android.MEP.PayPalInvoiceData details = new com.paypal.android.MEP.PayPalInvoiceData();
            // There is no tax or shipping, and the single item has quantity 1 with its unit and
            // total price equal to the subtotal, so the invoice adds up to the amount charged.
            details.setTax(new BigDecimal("0"));
            details.setShipping(new BigDecimal("0"));

            com.paypal.android.MEP.PayPalInvoiceItem primary = new com.paypal.android.MEP.PayPalInvoiceItem();
            primary.setName(format);
            primary.setID(format);
            primary.setTotalPrice(new BigDecimal(fAmount));
            primary.setUnitPrice(new BigDecimal(fAmount));
            primary.setQuantity(1);
            details.getInvoiceItems().add(primary);
            payment.setInvoiceData(details);
            payment.setMerchantName("Example Merchant");
            payment.setDescription(format);
            payment.setCustomID(format);
            payment.setMemo(format);

            // Checkout runs as an activity, and its result returns to the activity's
            // onActivityResult with request code 1001.
            Intent paypalIntent = com.paypal.android.MEP.PayPal.getInstance().checkout(payment, manager, new PaymentListenerStub());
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
