/*
 * A dialog click listener that tells the buy activity the purchase failed, whichever button was
 * clicked; it behaves the same as FailedPurchaseDialogListener.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.talvadex.billing.PurchaseResult;

class FailedPurchaseListener implements DialogInterface.OnClickListener {
    final BuyActivity activity;

    FailedPurchaseListener(BuyActivity buyactivity) {
        super();
        this.activity = buyactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onPurchaseResult(PurchaseResult.FAILED);
    }
}
