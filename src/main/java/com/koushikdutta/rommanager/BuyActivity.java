/*
 * Purchase screen built on ActivityBase's sectioned list. onCreate reads intent extras for the
 * title, product id, fine print and payload, then fills a payment-options section with items that
 * take the billing service and the product or payload. Results come back either through
 * onActivityResult for request code 40032 or directly through onPurchaseResult, which cancels or
 * shows a thanks message. Theme and ads are turned off for this screen.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvadex.billing.BillingCallback;
import com.talvadex.billing.BillingService;
import com.talvadex.billing.PurchaseResult;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends ActivityBase implements BillingCallback {
    String deviceId;

    @Override
    protected boolean useHoloTheme() {
        return false;
    }
    
    @Override
    protected boolean showAds() {
        return false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 40032 is handled. Within it, 10002 counts as a cancel, 10003 shows a
        // recovery error, 10000 counts as success, and any other code shows the no-license
        // message.
        if (requestCode == 40032) {
            if (resultCode == 10002)
                onPurchaseResult(PurchaseResult.CANCELLED);
            else if (resultCode == 10003) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.recover_purchase_error);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new FailedPurchaseListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
            else if (resultCode ==10000)
                onPurchaseResult(PurchaseResult.SUCCEEDED);
            else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.no_license_found_email);
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new FailedPurchaseDialogListener(this));
                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must run before super.onCreate calls setContentView, or Android
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LinearLayout ll = (LinearLayout) findViewById(R.id.title_container);
        LayoutInflater inf = getLayoutInflater();
        ll.addView(inf.inflate(R.layout.buy_title, null));

        TextView title = (TextView) findViewById(R.id.title);

        // A null intent is replaced by an empty one, so the extra lookups below fall back to their
        // defaults.
        Intent intent = getIntent() == null ? new Intent() : getIntent();
        String titleText = intent.getStringExtra("title");
        if (titleText == null)
            titleText = getString(R.string.app_name_premium);

        boolean showRedeem = intent.getBooleanExtra("showRedeem", false);
        String productId = intent.getStringExtra("productId");
        // Without a productId extra, the items sell the "donation" product.
        if (productId == null)
            productId = "donation";
        
        String fineprint = intent.getStringExtra("about");
        if (fineprint != null) {
            addItem(R.string.about, new ListItem(this, null, fineprint));
        }

        title.setText(titleText);

        BillingService service = BillingService.getInstance();

        JSONObject json = new JSONObject();
        
        String payload = intent.getStringExtra("developerPayload");
        // When the caller gives no payload, one is built as a JSON object holding device_id and
        // account. If a put throws, payload stays null.
        if (payload == null) {
            try {
                json.put("device_id", RomUtils.getDeviceHash(this));
                json.put("account", settings.getString("account"));
                payload = json.toString();
            }
            catch (JSONException ex) {
                ex.printStackTrace();
            }
        }

        // recoverOrRedeem swaps the buy options for a redeem item and a recover-purchase item.
        // Otherwise two buy items are shown, and a redeem item is added only when showRedeem is
        // set.
        if (intent != null && intent.getBooleanExtra("recoverOrRedeem", false)) {
            addItem(R.string.payment_options, new DonationRedeemItem(this, this, R.string.redeem_code, 0, R.drawable.icon, service, payload));
            addItem(R.string.payment_options, new PurchaseIntentItem(this, this, R.string.recover_purchase, 0, R.drawable.paypal, service, productId));
        }
        else {
            addItem(R.string.payment_options, new PaypalBuyItem(this, this, R.string.paypal, 0, R.drawable.paypal, service, productId, payload));
            addItem(R.string.payment_options, new InAppBuyItem(this, this, R.string.android_market, 0, R.drawable.market, intent, productId, payload));
            if (showRedeem)
                addItem(R.string.payment_options, new RedeemItem(this, this, R.string.redeem_code, 0, R.drawable.icon, service, productId, payload));
        }
        
        deviceId = RomUtils.getDeviceHash(this);
    }

    @Override
    public void onPurchaseResult(PurchaseResult result) {
        // Any result other than SUCCEEDED ends the screen with RESULT_CANCELED. Success shows the
        // thanks message and leaves the next step to PurchaseDoneListener.
        if (result != PurchaseResult.SUCCEEDED) {
            finish();
            setResult(RESULT_CANCELED);
        }
        else {
            RomUtils.showMessage(BuyActivity.this, R.string.purchase_thanks, new PurchaseDoneListener(this));
        }
    }
}
