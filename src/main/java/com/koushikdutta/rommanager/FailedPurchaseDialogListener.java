/*
 * A dialog click listener that reports a failed purchase to the buy activity through
 * onPurchaseResult, whichever button was pressed.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import com.talvadex.billing.PurchaseResult;

class FailedPurchaseDialogListener implements DialogInterface.OnClickListener {
    final BuyActivity activity;

    FailedPurchaseDialogListener(BuyActivity buyactivity) {
        super();
        this.activity = buyactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.onPurchaseResult(PurchaseResult.FAILED);
    }
}
