/*
 * Declares the license check request, which takes the callback that will receive the result.
 */
package com.koushikdutta.rommanager.license;

import android.os.IInterface;
import android.os.RemoteException;

public interface LicenseChecker extends IInterface
{
    public void checkLicense(LicenseCallback callback) throws RemoteException;
}
