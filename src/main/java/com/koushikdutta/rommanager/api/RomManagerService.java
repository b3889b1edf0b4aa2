/*
 * Declares the top-level service calls whose transaction codes RomManagerServiceStub maps,
 * including handing out a script builder.
 */
package com.koushikdutta.rommanager.api;

import android.os.IInterface;

public interface RomManagerService extends IInterface
{
    public boolean isInstalled();
    public void installRecovery(String path);
    public RecoveryScriptBuilder getScriptBuilder();
    public void reboot();
    public String getRecoveryVersion();
}
