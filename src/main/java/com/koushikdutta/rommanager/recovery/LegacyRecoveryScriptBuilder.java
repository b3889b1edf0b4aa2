package com.koushikdutta.rommanager.recovery;

public class LegacyRecoveryScriptBuilder extends BaseRecoveryScriptBuilder
{
    public static String toLegacyPath(String path)
    {
        // "/datadata" must be handled before its prefix "/data"
        path = replacePrefix(path, "/datadata", "DATADATA:");
        path = replacePrefix(path, "/data", "DATA:");
        path = replacePrefix(path, "/sdcard", "SDCARD:");
        path = replacePrefix(path, "/mnt/sdcard", "SDCARD:");
        path = replacePrefix(path, "/system", "SYSTEM:");
        path = replacePrefix(path, "/sd-ext", "SDEXT:");
        path = replacePrefix(path, "/cache", "CACHE:");
        return path;
    }
    
    @Override
    public void backupRom(String name)
    {
        append2("backup_rom %s", name);
    }

    @Override
    public void restoreRom(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sdext)
    {
        append2("restore_rom %s %s %s %s %s %s", path, boot ? "boot" : "noboot", system ? "system" : "nosystem",
                data ? "data" : "nodata", cache ? "cache" : "nocache", sdext ? "sd-ext" : "nosd-ext");
    }
    
    @Override
    public void print(String text, String... vars)
    {
        append2("print \"%s\"", String.format(text, (Object[])vars));
    }
    
    @Override
    public void installZip(String zipPath)
    {
        append2("install_zip %s", toLegacyPath(zipPath));
    }
    
    @Override
    public void runProgram(String binary, String... args)
    {
        String params = "";
        for (String s: args)
            params += " " + s;
        append2("run_program %s%s", binary, params);
    }
    
    @Override
    protected void format2(String size)
    {
        append2("format %s", toLegacyPath(size));
    }

    @Override
    public void mount2(String volume)
    {
        runProgram("/sbin/mount", volume);
    }
    
    @Override
    public void unmount(String volume)
    {
        runProgram("/sbin/umount", volume);
    }
}
