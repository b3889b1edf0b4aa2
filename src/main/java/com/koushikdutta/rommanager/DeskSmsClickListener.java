/*
 * Opens a market page when clicked. The one-argument constructor uses a fixed package, and the
 * two-argument one takes any package.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.view.View;

/**
 * Opens the market page of the DeskSMS app.
 */
class DeskSmsClickListener implements View.OnClickListener {
    private final Activity activity;
    private final String packageName;

    DeskSmsClickListener(Activity activity) {
        this(activity, "com.example.desksms");
    }

    DeskSmsClickListener(Activity activity, String packageName) {
        this.activity = activity;
        this.packageName = packageName;
    }

    @Override
    public void onClick(View v) {
        Helper.openMarketPage(activity, packageName);
    }
}
