/*
 * Builds a recovery script as text lines by having each overridden ScriptBuilder operation emit
 * commands such as backup, restore, install, wipe and cmd through appendLine. restore and
 * installZip first pass their paths through translatePath, which rewrites Android-side storage
 * locations into the names the recovery environment uses. translatePath reads mContext, so that
 * field must be set before either of them runs.
 */
package com.koushikdutta.rommanager.scripting;

import android.os.Build;
import android.os.Environment;

import com.koushikdutta.rommanager.ExternalStorageHelper;
import com.koushikdutta.rommanager.Helper;

import java.io.File;

public class OpenRecoveryBuilder extends ScriptBuilder {
    public String translatePath(String path) {
        // On devices with both internal and external storage, a path under the explicit external
        // directory becomes /external_sd and returns at once, skipping every later rewrite.
        if (ExternalStorageHelper.hasInternalAndExternalStorage(mContext)) {
            String extern = ExternalStorageHelper.getExplicitExternalStorageDirectory();
            if (path.startsWith(extern))
                return replaceStart(path, extern, "/external_sd");
        }

        // For example, /mnt/sdcard/roms/a.zip becomes /sdcard/roms/a.zip, and /mnt/emmc paths
        // become /emmc.
        String mnt = replaceStart(replaceStart(path, "/mnt/sdcard", "/sdcard"), "/mnt/emmc", "/emmc");

        mnt = replaceStart(mnt, Environment.getExternalStorageDirectory().getAbsolutePath(), "/sdcard");
        if (Build.VERSION.SDK_INT > 16) {
            String emulated_target = Helper.getEmulatedStorageTarget();

            // /sdcard might actually point to /storage/sdcard0
            if ( emulated_target != null ) {
                if ( Environment.getExternalStorageDirectory() != null &&
                        Environment.getExternalStorageDirectory().getAbsolutePath().startsWith(emulated_target) ) {
                    // The suffix left after the emulated target is the per-user part. With a
                    // target of /storage/emulated and an external directory of
                    // /storage/emulated/0, it is "/0", so /sdcard/x becomes /sdcard/0/x.
                    String multi_user_str = Environment.getExternalStorageDirectory().getAbsolutePath().replace(emulated_target, "");
                    mnt = replaceStart(mnt, "/sdcard", "/sdcard" + multi_user_str);
                }
            }

            // emulated may actually point to /data/media
            mnt = replaceStart(mnt, Helper.getEmulatedStorageSource(), "/data/media");
        }

        return mnt;
    }
    
    @Override
    public void backup(String path) {
        File file = new File(path);
        // Only the file name is written, not its directory, and the section flags are fixed at
        // SDBRCE.
        appendLine("backup SDBRCE %s", file.getName());
    }
    
    @Override
    public void restore(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sd) {
        // Letters are added in the fixed order B, S, D, C, E. All true gives "BSDCE"; all false
        // gives an empty string, so the line ends with a space.
        String flags = "";
        if (boot)
            flags += "B";
        if (system)
            flags += "S";
        if (data)
            flags += "D";
        if (cache)
            flags += "C";
        if (sd)
            flags += "E";
        path = translatePath(path);
        appendLine("restore %s %s", path, flags);
    }
    
    @Override
    public void installZip(String path) {
        path = translatePath(path);
        appendLine("install %s", path);
    }
    
    @Override
    public void print(String format, String...args) {
        appendLine("print %s", String.format(format, (Object[])args));
    }
    
    @Override
    public void runProgram(String program, String...args) {
        String allArgs = "";
        // Each argument is wrapped in double quotes and the arguments are joined by spaces. trim
        // then drops the final space.
        for (String arg: args)
            allArgs += "\"" + arg + "\" ";
        allArgs = allArgs.trim();
        appendLine("cmd %s %s", program, allArgs);
    }

    @Override
    protected void formatInternal(String path) {
        // Only /data and /cache produce a wipe line; any other path emits nothing.
        if ("/data".equals(path)) {
            appendLine("wipe data");
        }
        else if ("/cache".equals(path)) {
            appendLine("wipe cache");
        }
    }

    @Override
    public void mount(String path) {
        appendLine("mount %s", path);
    }

    @Override
    public void umount(String path) {
        appendLine("umount %s", path);
    }
}
