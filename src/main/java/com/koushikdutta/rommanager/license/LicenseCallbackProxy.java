package com.koushikdutta.rommanager.license;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class LicenseCallbackProxy implements LicenseCallback
{
    private IBinder remote;

    LicenseCallbackProxy(IBinder remote)
    {
        this.remote = remote;
    }

    @Override
    public void onLicenseResult(boolean success, String data, String signature) throws RemoteException
    {
        Parcel _data = Parcel.obtain();

        try
        {
            _data.writeInterfaceToken(LicenseCallbackStub.DESCRIPTOR);
            // Argument order here (token, success as 1/0, data, signature) must match the reads in
            // LicenseCallbackStub.
            _data.writeInt((success) ? (1) : (0));
            _data.writeString(data);
            _data.writeString(signature);
            // FLAG_ONEWAY with a null reply parcel makes transact return without waiting, so any
            // failure inside the remote callback never reaches this caller.
            remote.transact(LicenseCallbackStub.TRANSACTION_onLicenseResult, _data, null, IBinder.FLAG_ONEWAY);
        }
        finally
        {
            // The parcel is recycled in finally so it returns to the pool even when transact
            // throws.
            _data.recycle();
        }
    }

    public IBinder asBinder()
    {
        return remote;
    }
}
