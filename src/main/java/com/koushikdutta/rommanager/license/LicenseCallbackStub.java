package com.koushikdutta.rommanager.license;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Receives the one-way license-result transaction and calls the abstract onLicenseResult a
 * subclass implements. asInterface gives callers a LicenseCallback for any Binder, returning the
 * local object when it lives in this process and a LicenseCallbackProxy otherwise.
 */
public abstract class LicenseCallbackStub extends Binder implements LicenseCallback
{
    static final String DESCRIPTOR = "com.koushikdutta.rommanager.license.ILicenseCheckerCallback";
    static final int TRANSACTION_onLicenseResult = 1;

    /**
     * A null Binder yields null; a Binder registered in this process under DESCRIPTOR is cast and
     * used directly, and any other is wrapped so calls go through parcels.
     */
    public static LicenseCallback asInterface(IBinder obj)
    {
        if ((obj == null))
        {
            return null;
        }
        IInterface iin = (IInterface)obj.queryLocalInterface(DESCRIPTOR);
        if (((iin!=null)&&(iin instanceof LicenseCallback)))
        {
            return ((LicenseCallback)iin);
        }
        return new LicenseCallbackProxy(obj);
    }

    public LicenseCallbackStub()
    {
        this.attachInterface(this, DESCRIPTOR);
    }

    public IBinder asBinder()
    {
        return this;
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
            case TRANSACTION_onLicenseResult:
            {
                // Reads mirror LicenseCallbackProxy's writes: token, the success int (nonzero is
                // true), then data and signature.
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                _arg0 = (0 != data.readInt());

                java.lang.String _arg1;
                _arg1 = data.readString();
                java.lang.String _arg2;
                _arg2 = data.readString();

                // No reply is written because the proxy sends this call one-way and passes no
                // reply parcel.
                this.onLicenseResult(_arg0, _arg1, _arg2);
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }
}
