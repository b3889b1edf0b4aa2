/*
 * Connection to the license service. Once bound, it asks the service for a license check and
 * passes a BillingBindCallback that records the answer and unbinds this same connection. If
 * converting the binder or calling the check throws, the license is recorded as not granted.
 */
package com.koushikdutta.rommanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

class RecoveryServiceConnection implements ServiceConnection {
    private final Context context;
    private final Account2 callback;

    RecoveryServiceConnection(Context context, Account2 callback) {
        this.context = context;
        this.callback = callback;
    }
    @Override
    public void onServiceConnected(ComponentName name, IBinder obj) {
        try {
            com.koushikdutta.rommanager.license.LicenseChecker checker =
                                    com.koushikdutta.rommanager.license.LicenseCheckerStub.asInterface(obj);

            checker.checkLicense(new BillingBindCallback(this, context, callback, this));
        }
        catch (Exception ex) {
            RomUtils.setLicenseResult(context, callback, false, null, null);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
