/*
 * Declares the one-method callback through which a license check reports its outcome, data and
 * signature across processes.
 */
package com.koushikdutta.rommanager.license;

import android.os.IInterface;
import android.os.RemoteException;

public interface LicenseCallback extends IInterface
{
    public void onLicenseResult(boolean success, String data, String signature) throws RemoteException;
}
