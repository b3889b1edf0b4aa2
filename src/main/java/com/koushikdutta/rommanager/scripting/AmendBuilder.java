/*
 * Writes recovery actions in a command syntax of space-separated words with no quoting, one line
 * per call, into the buffer held by ScriptBuilder. Install and format paths are first rewritten
 * from mount points to volume prefixes by convertToRootPath.
 */
package com.koushikdutta.rommanager.scripting;

public class AmendBuilder extends ScriptBuilder {
    @Override
    public void backup(String backupPath) {
        appendLine("backup_rom %s", backupPath);
    }
    
    @Override
    public void restore(String backupPath, boolean restoreBoot, boolean restoreSystem, boolean restoreData, boolean restoreCache, boolean restoreSdExt) {
        // Each flag becomes a partition word or its "no" form, so restoring only boot and data
        // gives "restore_rom P boot nosystem data nocache nosd-ext".
        appendLine("restore_rom %s %s %s %s %s %s", backupPath, (restoreBoot ? "boot" : "noboot"), (restoreSystem ? "system" : "nosystem"), (restoreData ? "data" : "nodata"), (restoreCache ? "cache" : "nocache"), (restoreSdExt ? "sd-ext" : "nosd-ext"));
    }
    
    @Override
    public void installZip(String path) {
        path = convertToRootPath(path);
        appendLine("install_zip %s", path);
    }
    
    /**
     * The steps run in order, and once a prefix is replaced the path starts with a token like
     * "DATA:", so no later prefix matches it; a path with no listed prefix comes back unchanged.
     */
    public static String convertToRootPath(String path) {
        // "/datadata" has to be checked before its prefix "/data"
        path = replaceStart(path, "/datadata", "DATADATA:");
        path = replaceStart(path, "/data", "DATA:");
        path = replaceStart(path, "/sdcard", "SDCARD:");
        // For example, "/mnt/sdcard/rom.zip" becomes "SDCARD:/rom.zip".
        path = replaceStart(path, "/mnt/sdcard", "SDCARD:");
        path = replaceStart(path, "/system", "SYSTEM:");
        path = replaceStart(path, "/sd-ext", "SDEXT:");
        path = replaceStart(path, "/cache", "CACHE:");
        return path;
    }
    
    @Override
    public void print(String text, String... args) {
        // The text is formatted with args first, then wrapped in double quotes.
        appendLine("print \"%s\"", String.format(text, args));
    }
    
    @Override
    public void runProgram(String program, String... args) {
        String allArgs = "";
        // Each argument gets a leading space, so mount("/system") gives "run_program /sbin/mount
        // /system".
        for (String arg: args)
            allArgs += " " + arg;
        appendLine("run_program %s%s", program, allArgs);
    }
    
    @Override
    protected void formatInternal(String partition) {
        // For example, "/cache" becomes "format CACHE:".
        appendLine("format %s", convertToRootPath(partition));
    }
    
}
