/*
 * Lets subclass services query premium status through Helper.isPremium, passing a null argument.
 */
package com.koushikdutta.rommanager;

import android.app.Service;

public abstract class NakedService extends Service {
    protected boolean isPremium() {
        return Helper.isPremium(this, null);
    }
}
