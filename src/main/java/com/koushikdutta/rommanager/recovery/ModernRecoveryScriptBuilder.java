/*
 * Renders recovery operations as function-call statements, rewriting storage paths through
 * resolvePath so they use the /sdcard or /emmc names. Mount and unmount pick a built-in call or a
 * run_program line from the stored recovery version.
 */
package com.koushikdutta.rommanager.recovery;

import android.os.Environment;

import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.SdcardLocator;

public class ModernRecoveryScriptBuilder extends BaseRecoveryScriptBuilder
{
    @Override
    public void backupRom(String name)
    {
        // The backup name is path-resolved and wrapped in assert(...) like the restore and install
        // statements.
        appendLine("assert(backup_rom(\"%s\"));", resolvePath(name));
    }

    @Override
    public void restoreRom(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sdext)
    {
        appendLine("assert(restore_rom(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\"));", resolvePath(path), boot ? "boot" : "noboot", system ? "system" : "nosystem",
                data ? "data" : "nodata", cache ? "cache" : "nocache", sdext ? "sd-ext" : "nosd-ext");
    }
    
    @Override
    public void print(String text, String... vars)
    {
        appendLine("ui_print(\"%s\");", String.format(text, (Object[])vars));
    }
    
    @Override
    public void installZip(String zipPath)
    {
        appendLine("assert(install_zip(\"%s\"));", resolvePath(zipPath));
    }
    
    @Override
    public void runProgram(String binary, String... args)
    {
        String params = "";
        // Each argument is appended as a quoted string after a comma, so ("/sbin/mount",
        // "/system") gives run_program("/sbin/mount", "/system");.
        for (String s: args)
            params += ", \"" + s + "\"";
        appendLine("run_program(\"%s\"%s);", binary, params);
    }

    /**
     * "/mnt/sdcard/a.zip" first becomes "/sdcard/a.zip"; with no detected sdcard that is returned
     * as is.
     */
    public String resolvePath(String path)
    {
        path = replacePrefix(path, "/mnt/sdcard", "/sdcard");
        path = replacePrefix(path, "/mnt/emmc", "/emmc");
        // The device's external storage directory is also mapped to /sdcard.
        path = replacePrefix(path, Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard");

        if (!SdcardLocator.detectSdcard(context))
            return path;

        // if we have a dedicated sdcard, check to see if the file is
        // on the sdcard; otherwise it lives on the internal storage
        String sd = SdcardLocator.getSdcardPath();
        if (path.startsWith(sd)) {
            // replace rewrites every occurrence of sd in the path, not only the leading one.
            path = path.replace(sd, "/sdcard");
        }
        else {
            // A path outside the detected sdcard is taken to be on internal storage, so
            // "/sdcard/a.zip" becomes "/emmc/a.zip"; again every occurrence is replaced.
            path = path.replace("/sdcard", "/emmc");
        }

        return path;
    }

    @Override
    protected void formatInternal(String volume)
    {
        // The volume is used as given, without resolvePath.
        appendLine("format(\"%s\");", volume);
    }

    @Override
    public void mount(String volume)
    {
        volume = resolvePath(volume);
        if (Helper.compareVersions("5.0.0.0", recoveryVersion) <= 0)
            appendLine("mount(\"%s\");", volume);
        else
            runProgram("/sbin/mount", volume);
    }

    @Override
    public void unmount(String volume)
    {
        volume = resolvePath(volume);
        // Same version rule as mount, choosing umount or /sbin/umount.
        if (Helper.compareVersions("5.0.0.0", recoveryVersion) <= 0)
            appendLine("umount(\"%s\");", volume);
        else
            runProgram("/sbin/umount", volume);
    }
}
