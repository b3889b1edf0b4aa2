package com.koushikdutta.rommanager.license;

/**
 * Callback interface for license results. Its only method is one-way, so the caller never waits
 * and never sees the receiver's failures.
 */
public interface ILicenseCheckerCallback extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements
            ILicenseCheckerCallback {
        private static final java.lang.String DESCRIPTOR = "com.koushikdutta.rommanager.license.ILicenseCheckerCallback";

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ILicenseCheckerCallback interface,
         * generating a proxy if needed.
         */
        public static ILicenseCheckerCallback asInterface(
                android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = (android.os.IInterface) obj
                    .queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ILicenseCheckerCallback))) {
                return ((ILicenseCheckerCallback) iin);
            }
            return new ILicenseCheckerCallback.Stub.Proxy(obj);
        }

        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }

            case TRANSACTION_onReceivedLicenseResults: {
                // Same token check as in ILicenseChecker; the proxy writes the token first.
                data.enforceInterface(DESCRIPTOR);
                boolean _arg0;
                // The boolean travels as an int, and any nonzero value reads as true.
                _arg0 = (0 != data.readInt());
                java.lang.String _arg1;
                // The strings must be read in the order the proxy writes them: signedData first,
                // then signature.
                _arg1 = data.readString();
                java.lang.String _arg2;
                _arg2 = data.readString();
                this.onReceivedLicenseResults(_arg0, _arg1, _arg2);
                // Nothing is written to reply because the call is one-way and the proxy passes no
                // reply parcel.
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ILicenseCheckerCallback {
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
             * Callback for the licensing check.
             * 
             * @param valid
             *            true if the license check succeeded.
             * @param signedData
             *            The response data.
             * @param signature
             *            The signature of the response data.
             */
            public void onReceivedLicenseResults(boolean valid,
                    java.lang.String signedData, java.lang.String signature)
                    throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 for true and 0 for false, matching the nonzero test in onTransact.
                    _data.writeInt(((valid) ? (1) : (0)));
                    _data.writeString(signedData);
                    _data.writeString(signature);
                    // FLAG_ONEWAY returns without waiting. There is therefore no reply to read,
                    // and a failure inside the receiver's callback is not reported back here.
                    mRemote.transact(
                            Stub.TRANSACTION_onReceivedLicenseResults, _data,
                            null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * This has the same numeric value as checkLicense's code. Codes only need to be distinct
         * within one interface descriptor.
         */
        static final int TRANSACTION_onReceivedLicenseResults = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    }

    /**
     * Callback for the licensing check.
     * 
     * @param valid
     *            true if the license check succeeded.
     * @param signedData
     *            The response data.
     * @param signature
     *            The signature of the response data.
     */
    public void onReceivedLicenseResults(boolean valid, java.lang.String signedData, java.lang.String signature) throws android.os.RemoteException;
}
