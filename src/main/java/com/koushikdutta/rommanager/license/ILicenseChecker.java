package com.koushikdutta.rommanager.license;

/**
 * Binder interface with a single call, checkLicense. The result is not returned; it arrives later
 * through the callback passed in.
 */
public interface ILicenseChecker extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            ILicenseChecker {
        private static final java.lang.String DESCRIPTOR = "com.koushikdutta.rommanager.license.ILicenseChecker";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILicenseChecker interface, generating
         * a proxy if needed.
         */
        public static ILicenseChecker asInterface(android.os.IBinder obj) {
            // A null binder yields a null interface, not a proxy.
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            // When the binder lives in this process, the local object is returned directly, so
            // calls skip parceling entirely.
            if (((iin != null) && (iin instanceof ILicenseChecker))) {
                return ((ILicenseChecker) iin);
            }
            return new ILicenseChecker.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            // Answers descriptor queries so the other side can check which interface this binder
            // implements.
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_checkLicense: {
                // Rejects a parcel whose leading interface token is not DESCRIPTOR. The proxy
                // writes that token before the callback binder, and both sides must keep that
                // order.
                data.enforceInterface(DESCRIPTOR);
                com.koushikdutta.rommanager.license.ILicenseCheckerCallback _arg0;
                _arg0 = ILicenseCheckerCallback.Stub
                        .asInterface(data.readStrongBinder());
                this.checkLicense(_arg0);
                // Marks success so the proxy's readException returns normally.
                reply.writeNoException();
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILicenseChecker {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Requests a license check; the result is delivered to the
             * specified callback.
             * 
             * @param callback
             *            Client callback object set up to receive the check
             *            result.
             */
            public void checkLicense(
                    com.koushikdutta.rommanager.license.ILicenseCheckerCallback callback)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback travels as a null binder, which asInterface on the receiving
                    // side turns back into null.
                    _data.writeStrongBinder((((callback != null)) ? (callback
                            .asBinder()) : (null)));
                    // Flags 0 makes this a blocking call that waits for the reply parcel.
                    mRemote.transact(Stub.TRANSACTION_checkLicense, _data,
                            _reply, 0);
                    _reply.readException();
                } finally {
                    // Both parcels come from a pool and are returned in finally, even when
                    // transact throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * The proxy and onTransact must agree on this code; it is the first user transaction
         * number.
         */
        static final int TRANSACTION_checkLicense = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Requests a license check; the result is delivered to the specified
     * callback.
     * 
     * @param callback
     *            Client callback object set up to receive the check result.
     */
    public void checkLicense(
            com.koushikdutta.rommanager.license.ILicenseCheckerCallback callback)
            throws android.os.RemoteException;
}
