/*
 * Lets subclass activities query premium status through Helper.isPremium, passing a null argument.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;

public class NakedActivity extends Activity {
    protected boolean isPremium() {
        return Helper.isPremium(this, null);
    }
}
