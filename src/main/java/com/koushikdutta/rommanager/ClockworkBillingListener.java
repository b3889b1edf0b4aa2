/*
 * Billing result listener. When the result's a() check returns true, it records the license as
 * granted along with its source and notifies the optional callback; otherwise it changes nothing.
 */
package com.koushikdutta.rommanager;

import com.talvadex.billing.y;
import com.talvadex.billing.z;

class ClockworkBillingListener implements y {
    private final Account2 callback;

    ClockworkBillingListener(Account2 callback) {
        this.callback = callback;
    }
    @Override
    public void a(z result) {
        if (result.a()) {
            RomUtils.licenseSource = "clockwork";
            RomUtils.licensed = true;
            if (callback != null)
                callback.onLicensed();
        }
    }
}
