/*
 * Declares the recovery-script operations, from printing and wiping to ROM backup, restore and zip
 * install, that RecoveryScriptBuilderStub unpacks from incoming Binder transactions and calls on
 * an implementation.
 */
package com.koushikdutta.rommanager.api;

import android.os.IInterface;

import java.util.List;

public interface RecoveryScriptBuilder extends IInterface
{
    public void print(String text, List<String> cmds);

    public void wipe(String size);

    public void format(String size);

    public void installZip(String zipPath);

    public void restoreRom(String timestamp, boolean boot, boolean system, boolean data, boolean cache, boolean sdext);

    public void backupRom(String name);

    public void mount(String volume);

    public void unmount(String volume);

    public void backupWithTimestamp();

    public void commit();
}
