/*
 * Writes the same actions as function-call statements, with each argument in double quotes and a
 * semicolon at the end, one line per call into ScriptBuilder's buffer. Paths keep their
 * mount-point form, except install paths, where "/mnt/sdcard" is shortened to "/sdcard".
 */
package com.koushikdutta.rommanager.scripting;

public class EdifyBuilder extends ScriptBuilder {
    @Override
    public void backup(String backupPath) {
        appendLine("backup_rom(\"%s\");", backupPath);
    }
    
    @Override
    public void restore(String backupPath, boolean restoreBoot, boolean restoreSystem, boolean restoreData, boolean restoreCache, boolean restoreSdExt) {
        appendLine("restore_rom(\"%s\", \"%s\", \"%s\", \"%s\", \"%s\", \"%s\");", backupPath, (restoreBoot ? "boot" : "noboot"), (restoreSystem ? "system" : "nosystem"), (restoreData ? "data" : "nodata"), (restoreCache ? "cache" : "nocache"), (restoreSdExt ? "sd-ext" : "nosd-ext"));
    }
    
    @Override
    public void installZip(String path) {
        // For example, "/mnt/sdcard/rom.zip" gives install_zip("/sdcard/rom.zip");
        path = replaceStart(path, "/mnt/sdcard", "/sdcard");
        appendLine("install_zip(\"%s\");", path);
    }
    
    @Override
    public void print(String text, String... args) {
        appendLine("ui_print(\"%s\");", String.format(text, args));
    }
    
    @Override
    public void runProgram(String program, String... args) {
        String allArgs = "";
        // Each argument is added as a comma plus a quoted value, so umount("/data") gives
        // run_program("/sbin/umount", "/data");
        for (String arg: args)
            allArgs += ", \"" + arg + "\"";
        appendLine("run_program(\"%s\"%s);", program, allArgs);
    }
    
    @Override
    protected void formatInternal(String partition) {
        // Unlike the other syntax, the partition is passed through without any prefix rewriting.
        appendLine("format(\"%s\");", partition);
    }
}
