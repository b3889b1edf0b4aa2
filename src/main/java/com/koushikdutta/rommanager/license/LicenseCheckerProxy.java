package com.koushikdutta.rommanager.license;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicenseCheckerProxy implements LicenseChecker
{
    private IBinder remote;

    LicenseCheckerProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public void checkLicense(LicenseCallback callback) throws RemoteException
    {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();

        try
        {
            _data.writeInterfaceToken(LicenseCheckerStub.DESCRIPTOR);
            // A null callback is sent as a null binder; the receiving stub then turns it back into
            // null.
            _data.writeStrongBinder((callback != null) ? (callback.asBinder()) : null);
            // Flag 0 makes this a blocking call, so the reply parcel is filled before transact
            // returns.
            remote.transact(LicenseCheckerStub.TRANSACTION_checkLicense, _data, _reply, 0);
            // Rethrows on this side any exception the remote stub reported in its reply.
            _reply.readException();
        }
        finally
        {
            _reply.recycle();
            _data.recycle();
        }
    }

    public IBinder asBinder()
    {
        return remote;
    }
}
