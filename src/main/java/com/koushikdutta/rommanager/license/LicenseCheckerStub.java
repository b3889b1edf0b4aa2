/*
 * Receives the license-check transaction, rebuilds the caller's callback from the Binder in the
 * parcel, and passes it to the abstract checkLicense a subclass implements. The result comes back
 * later through that callback, not through this call's reply.
 */
package com.koushikdutta.rommanager.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class LicenseCheckerStub extends Binder implements LicenseChecker
{
    static final String DESCRIPTOR = "com.koushikdutta.rommanager.license.ILicenseChecker";
    static final int TRANSACTION_checkLicense = 1;

    /**
     * Null gives null; a Binder registered locally under DESCRIPTOR is returned as itself, and any
     * other is wrapped in LicenseCheckerProxy.
     */
    public static LicenseChecker asInterface(IBinder obj)
    {
        if ((obj == null))
        {
            return null;
        }
        IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
        if (((iin!=null)&&(iin instanceof LicenseChecker)))
        {
            return ((LicenseChecker)iin);
        }
        return new LicenseCheckerProxy(obj);
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_checkLicense:
            {
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a Binder; LicenseCallbackStub.asInterface turns it into
                // a local object or a proxy, and a null binder stays null.
                com.koushikdutta.rommanager.license.LicenseCallback callback = LicenseCallbackStub.asInterface(data.readStrongBinder());

                this.checkLicense(callback);
                // Only the success marker is written, which is what LicenseCheckerProxy's
                // readException expects.
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
