/*
 * Decides, after a billing check, whether the touch recovery may be downloaded. If the check
 * failed, it shows the no-connection message. Otherwise it searches the purchases recorded for
 * this device's hash for the touchrecovery product with the expected payload. A match downloads
 * the touch recovery version, passing the payload and the flash flag; no match opens BuyActivity
 * for that product and payload instead.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;

import com.talvadex.billing.BillingCheckListener;
import com.talvadex.billing.BillingResult;
import com.talvadex.billing.BillingService;
import com.talvadex.billing.PurchaseItem;

class TouchRecoveryPurchaseCallback implements
BillingCheckListener {
TouchRecoveryPurchaseCallback(RomManager m, BillingService s, String id, boolean flash) {
	manager = m;
	service = s;
	payload = id;
	flashAfterPurchase = flash;
}

final RomManager manager;
private final boolean flashAfterPurchase;
private final BillingService service;
private final String payload;

@Override
public void onCheckResult(BillingResult result) {
    if (result.isFailure()) {
        RomUtils.showMessage(manager, R.string.no_connection);
        return;
    }

    boolean found = false;
    // Both the product id and the payload must match; a touchrecovery purchase made with another
    // payload does not count.
    for (Object entry: service.queryPurchases(RomUtils.getDeviceHash(manager))) {
        PurchaseItem item = (PurchaseItem) entry;
        if ("touchrecovery".equals(item.getProductId()) &&
            payload.equals(item.getDeveloperPayload())) {
            found = true;
            break;
        }
    }
    if (!found) {
        final Intent intent = new Intent();
        intent.setClass(manager, BuyActivity.class);
        intent.putExtra("title", manager.getString(R.string.talvadex_touch));
        intent.putExtra("showRedeem", true);
        intent.putExtra("useInApp", true);
        intent.putExtra("productId", "touchrecovery");
        intent.putExtra("developerPayload", payload);
        intent.putExtra("about", manager.getString(R.string.talvadex_touch_info));
        // No download is started on this path; the method returns after launching the purchase
        // screen with request code 1004.
        manager.startActivityForResult(intent, 1004);
        return;
    }

    manager.downloadRecovery(manager.touchRecoveryVersion, payload, flashAfterPurchase, true);
}
}
