/*
 * Finishes the given activity when a dialog button is pressed. showAlertDialogAndFinish puts it on
 * the OK button.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {
        private final Activity activity;

        FinishOnClickListener(Activity activity) {
            this.activity = activity;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.finish();
        }
    }
