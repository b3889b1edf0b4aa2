/*
 * Receives the answer from a bound license service and stores it through
 * RomUtils.setLicenseResult. It then unbinds the connection it was given, which
 * RecoveryServiceConnection sets to itself, so the binding is released once the answer arrives.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.content.ServiceConnection;

class BillingBindCallback extends com.koushikdutta.rommanager.license.LicenseCallbackStub {
    final RecoveryServiceConnection owner;
    private final Context context;
    private final Account2 callback;
    private final ServiceConnection serviceConnection;

    BillingBindCallback(RecoveryServiceConnection owner, Context context, Account2 callback, ServiceConnection serviceConnection) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
        this.serviceConnection = serviceConnection;
    }
    @Override
    public void onLicenseResult(boolean result, String userId, String userName) {
        // The result is recorded before unbinding, so the callback is notified even though the
        // service connection goes away right after.
        RomUtils.setLicenseResult(context, callback, result, userId, userName);
        context.unbindService(serviceConnection);
    }
}
