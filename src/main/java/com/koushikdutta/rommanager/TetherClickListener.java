package com.koushikdutta.rommanager;

import android.app.Activity;

/**
 * Opens the market page of the Tether app.
 */
class TetherClickListener extends DeskSmsClickListener {
    TetherClickListener(Activity activity) {
        super(activity, "com.example.tether");
    }
}
