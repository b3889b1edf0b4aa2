package com.koushikdutta.rommanager.recovery;

import android.os.Environment;

import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.SdcardLocator;

public class ModernRecoveryScriptBuilder extends BaseRecoveryScriptBuilder
{
    @Override
    public void backupRom(String name)
    {
        append2("assert(backup_rom(\"%s\"));", resolvePath(name));
    }

    @Override
    public void restoreRom(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sdext)
    {
        append2("assert(restore_rom(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\"));", resolvePath(path), boot ? "boot" : "noboot", system ? "system" : "nosystem",
                data ? "data" : "nodata", cache ? "cache" : "nocache", sdext ? "sd-ext" : "nosd-ext");
    }
    
    @Override
    public void print(String text, String... vars)
    {
        append2("ui_print(\"%s\");", String.format(text, (Object[])vars));
    }
    
    @Override
    public void installZip(String zipPath)
    {
        append2("assert(install_zip(\"%s\"));", resolvePath(zipPath));
    }
    
    @Override
    public void runProgram(String binary, String... args)
    {
        String params = "";
        for (String s: args)
            params += ", \"" + s + "\"";
        append2("run_program(\"%s\"%s);", binary, params);
    }

    public String resolvePath(String path)
    {
        path = replacePrefix(path, "/mnt/sdcard", "/sdcard");
        path = replacePrefix(path, "/mnt/emmc", "/emmc");
        path = replacePrefix(path, Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard");

        if (!SdcardLocator.detectSdcard(context))
            return path;

        // if we have a dedicated sdcard, check to see if the file is
        // on the sdcard; otherwise it lives on the internal storage
        String sd = SdcardLocator.getSdcardPath();
        if (path.startsWith(sd)) {
            path = path.replace(sd, "/sdcard");
        }
        else {
            path = path.replace("/sdcard", "/emmc");
        }

        return path;
    }

    @Override
    protected void format2(String size)
    {
        append2("format(\"%s\");", size);
    }

    @Override
    public void mount2(String volume)
    {
        volume = resolvePath(volume);
        if (Helper.compareVersions("5.0.0.0", recoveryVersion) <= 0)
            append2("mount(\"%s\");", volume);
        else
            runProgram("/sbin/mount", volume);
    }

    @Override
    public void unmount(String volume)
    {
        volume = resolvePath(volume);
        if (Helper.compareVersions("5.0.0.0", recoveryVersion) <= 0)
            append2("umount(\"%s\");", volume);
        else
            runProgram("/sbin/umount", volume);
    }
}
