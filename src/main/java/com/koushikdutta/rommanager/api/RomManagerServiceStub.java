/*
 * Receives Binder transactions for the top-level service and dispatches each code to one abstract
 * method a subclass implements. Calls with results write the no-exception marker first and then
 * the value, so a client must read in that order. getScriptBuilder hands back a Binder object,
 * through which the client then issues RecoveryScriptBuilderStub transactions for the individual
 * script steps.
 */
package com.koushikdutta.rommanager.api;

import android.os.Binder;
import android.os.IBinder;

public abstract class RomManagerServiceStub extends Binder implements RomManagerService
{
    /**
     * Token checked against every incoming call; clients must write this exact text.
     */
    final private static String DESCRIPTOR = "com.koushikdutta.rommanager.api.IROMManagerAPIService";
    final static int TRANSACTION_isInstalled = 1;
    final static int TRANSACTION_installRecovery = 2;
    final static int TRANSACTION_getScriptBuilder = 3;
    final static int TRANSACTION_reboot = 4;
    final static int TRANSACTION_getRecoveryVersion = 5;
    
    public RomManagerServiceStub()
    {
        this.attachInterface(this, DESCRIPTOR);
    }
    
    public IBinder asBinder()
    {
        return this;
    }

    @Override
    public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
        switch (code)
        {
            case INTERFACE_TRANSACTION:
            {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_isInstalled:
            {
                data.enforceInterface(DESCRIPTOR);
                boolean result = this.isInstalled();
                reply.writeNoException();
                // A boolean is sent as 1 or 0, so the reader should treat nonzero as true.
                reply.writeInt(result ? 1 : 0);
                return true;
            }
            case TRANSACTION_installRecovery:
            {
                data.enforceInterface(DESCRIPTOR);
                java.lang.String _arg0;
                _arg0 = data.readString();
                this.installRecovery(_arg0);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getScriptBuilder:
            {
                data.enforceInterface(DESCRIPTOR);
                com.koushikdutta.rommanager.api.RecoveryScriptBuilder _result = this.getScriptBuilder();
                reply.writeNoException();
                // The builder goes back as a live Binder reference rather than as copied data; a
                // null builder is written as a null binder, which the client must expect.
                reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                return true;
            }
            case TRANSACTION_reboot:
            {
                data.enforceInterface(DESCRIPTOR);
                this.reboot();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_getRecoveryVersion:
            {
                data.enforceInterface(DESCRIPTOR);
                String result = this.getRecoveryVersion();
                reply.writeNoException();
                // The version string may be null, and it is sent as written.
                reply.writeString(result);
                return true;
            }
        }
        
        // Unrecognised codes fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
