/*
 * A dialog listener for a finished purchase: any button marks the app licensed, returns RESULT_OK
 * (-1) to the caller and closes the buy activity.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class PurchaseDoneListener implements DialogInterface.OnClickListener {
    final BuyActivity activity;

    PurchaseDoneListener(BuyActivity buyactivity) {
        super();
        this.activity = buyactivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RomUtils.markLicensed();
        this.activity.setResult(-1);
        this.activity.finish();
    }
}
