/*
 * Receives Binder transactions for the script-builder interface and turns each into a call on the
 * abstract RecoveryScriptBuilder methods a subclass supplies. Each transaction code selects one
 * method: the stub checks the interface token, reads the arguments from the parcel in a fixed
 * order, calls the method and writes an empty success reply. Nothing is returned to the caller
 * except the no-exception marker, so the caller only learns that the call completed.
 */
package com.koushikdutta.rommanager.api;

import android.os.Binder;

public abstract class RecoveryScriptBuilderStub extends Binder implements RecoveryScriptBuilder
{
    /**
     * Interface token that callers must write first; enforceInterface rejects any parcel whose
     * token differs, so this exact text has to match the client side.
     */
    private static final String DESCRIPTOR = "com.koushikdutta.rommanager.api.IClockworkRecoveryScriptBuilder";
    /**
     * Wire codes are not in declaration order; each must equal the number the calling side uses,
     * or a call lands on the wrong method.
     */
    static final int TRANSACTION_backupRom = 9;
    static final int TRANSACTION_backupWithTimestamp = 2;
    static final int TRANSACTION_commit = 10;
    static final int TRANSACTION_format = 4;
    static final int TRANSACTION_installZip = 5;
    static final int TRANSACTION_mount = 7;
    static final int TRANSACTION_print = 6;
    static final int TRANSACTION_restoreRom = 3;
    static final int TRANSACTION_unmount = 1;
    static final int TRANSACTION_wipe = 8;

    /**
     * Registering this object under DESCRIPTOR lets an in-process queryLocalInterface return it
     * directly instead of going through a parcel.
     */
    public RecoveryScriptBuilderStub()
    {
        attachInterface(this, DESCRIPTOR);
    }

    public android.os.IBinder asBinder()
    {
        return this;
    }

    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
        switch (code)
        {
            // Standard Binder query for the interface name; it is answered without checking a
            // token.
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_unmount:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.unmount(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_backupWithTimestamp:
            {
                data.enforceInterface(DESCRIPTOR);
                this.backupWithTimestamp();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_restoreRom:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                // Each boolean travels as an int, with any nonzero value read as true; the five
                // reads must follow the caller's write order of boot, system, data, cache, sdext.
                boolean _arg1 = (0 != data.readInt());
                boolean _arg2 = (0 != data.readInt());
                boolean _arg3 = (0 != data.readInt());
                boolean _arg4 = (0 != data.readInt());
                boolean _arg5 = (0 != data.readInt());
                this.restoreRom(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_format:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.format(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_installZip:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.installZip(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_print:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();

                java.util.List<java.lang.String> _arg1;
                // The list is read as it was written, so a list the caller wrote as null arrives
                // here as null rather than as an empty list.
                _arg1 = data.createStringArrayList();

                this.print(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_mount:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.mount(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_wipe:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.wipe(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_backupRom:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0 = data.readString();
                this.backupRom(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_commit:
            {
                data.enforceInterface(DESCRIPTOR);

                this.commit();
                reply.writeNoException();
                return true;
            }
        }
        // Codes not handled above go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
