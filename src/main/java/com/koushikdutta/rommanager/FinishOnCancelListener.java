/*
 * Finishes the given activity when its dialog is cancelled, for example with Back.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    private final Activity activity;

    FinishOnCancelListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
