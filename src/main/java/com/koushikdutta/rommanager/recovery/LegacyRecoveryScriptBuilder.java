/*
 * Renders recovery operations in the older one-command-per-line syntax, with paths rewritten to
 * volume labels such as DATA: or SDCARD: by toLegacyPath.
 */
package com.koushikdutta.rommanager.recovery;

public class LegacyRecoveryScriptBuilder extends BaseRecoveryScriptBuilder
{
    /**
     * Each rule rewrites only a leading match, and a rewritten path starts with an uppercase
     * label, so later rules no longer match it: "/sdcard/rom.zip" becomes "SDCARD:/rom.zip".
     */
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
        appendLine("backup_rom %s", name);
    }

    @Override
    public void restoreRom(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sdext)
    {
        // Each flag becomes a word or its "no" form, e.g. boot false and system true give "noboot
        // system".
        appendLine("restore_rom %s %s %s %s %s %s", path, boot ? "boot" : "noboot", system ? "system" : "nosystem",
                data ? "data" : "nodata", cache ? "cache" : "nocache", sdext ? "sd-ext" : "nosd-ext");
    }
    
    @Override
    public void print(String text, String... vars)
    {
        // text is itself a format string filled from vars before being wrapped in quotes.
        appendLine("print \"%s\"", String.format(text, (Object[])vars));
    }
    
    @Override
    public void installZip(String zipPath)
    {
        appendLine("install_zip %s", toLegacyPath(zipPath));
    }
    
    @Override
    public void runProgram(String binary, String... args)
    {
        // Each argument is preceded by one space, so ("/sbin/mount", "/system") gives "run_program
        // /sbin/mount /system".
        String params = "";
        for (String s: args)
            params += " " + s;
        appendLine("run_program %s%s", binary, params);
    }
    
    @Override
    protected void formatInternal(String volume)
    {
        appendLine("format %s", toLegacyPath(volume));
    }

    @Override
    public void mount(String volume)
    {
        // The volume is passed as given, without toLegacyPath.
        runProgram("/sbin/mount", volume);
    }
    
    @Override
    public void unmount(String volume)
    {
        runProgram("/sbin/umount", volume);
    }
}
