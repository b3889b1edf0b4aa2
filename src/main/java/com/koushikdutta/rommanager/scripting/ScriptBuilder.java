/*
 * Collects a recovery script as text. Callers get a concrete builder from createScriptBuilder and
 * call its action methods, each of which appends formatted lines to mBuilder. They then read the
 * script through toString, or call appendToSuCommand to save it to a file and add shell commands
 * that copy it into the recovery folder on cache. format notes whether a data partition was wiped
 * before handing off to the subclass, and mount and umount go through runProgram, so they take
 * each subclass's syntax.
 */
package com.koushikdutta.rommanager.scripting;

import android.content.Context;

import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.FileUtils;
import com.koushikdutta.rommanager.nandroid.NandroidHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class ScriptBuilder {
    public StringBuilder mBuilder = new StringBuilder();
    protected void appendLine(String line, Object... args) {
        // The line is itself a format pattern, so a literal percent sign in it is read as a format
        // specifier, and each entry ends with a newline.
        mBuilder.append(String.format(line, args) + "\n");
    }
    
    public void backup() {
        // Names the backup folder under a fixed sdcard path by the current local time to the
        // second, in year-month-day-hour.minute.second form, then hands the path to the subclass's
        // backup.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        String date = sdf.format(new Date());
        String backupPath = String.format("%s/%s", "/sdcard/talvadex/backup", date);
        backup(backupPath);
    }
    
    public abstract void backup(String backupPath);
    public abstract void restore(String backupPath, boolean restoreBoot, boolean restoreSystem, boolean restoreData, boolean restoreCache, boolean restoreSdExt);
    public abstract void installZip(String path);
    public abstract void print(String text, String... args);
    public abstract void runProgram(String program, String... args);
    protected abstract void formatInternal(String partition);

    protected Context mContext;
    /**
     * Once set to true it stays true, because format only ever ORs into it.
     */
    boolean formattedData = false;

    /** Formats the partition, remembering whether data was among them. */
    public void format(String partition) {
        // Only the exact strings "/data" and "/datadata" count, so "/data/" leaves the flag
        // unchanged.
        formattedData |= "/data".equals(partition) || "/datadata".equals(partition);
        formatInternal(partition);
    }

    public boolean getFormattedData() {
        return formattedData;
    }

    public void mount(String path) {
        runProgram("/sbin/mount", path);
    }

    public void umount(String path) {
        runProgram("/sbin/umount", path);
    }

    /** The backup path under the backup folder, named for the current time. */
    public static String createDefaultBackupName(Context context) {
        String date = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss").format(new Date());
        return String.format("%s/%s", NandroidHelper.getBackupPath(context), date);
    }
    
    /**
     * Replaces a prefix only at the start; for example, ("/cache/x", "/cache", "CACHE:") gives
     * "CACHE:/x". A null text throws NullPointerException.
     */
    protected static String replaceStart(String text, String what, String with) {
        if (text.startsWith(what))
            return with + text.substring(what.length());
        return text;
    }

    @Override
    public String toString() {
        return mBuilder.toString();
    }
    
    /**
     * Falls back to AmendBuilder when the device is not flagged as TalvaDex or no recovery version
     * is stored.
     */
    public static ScriptBuilder createScriptBuilder(Context context) {
        Settings settings = Settings.getInstance(context);
        String currentRecoveryVersion = settings.getString("current_recovery_version");
        boolean isTalvaDex = settings.getBoolean("is_talvadex", false);
        
        // if it is TalvaDex recovery, and that version is >= 3.0.0.0, do edify
        if (isTalvaDex && currentRecoveryVersion != null
                && Helper.compareVersions("3.0.0.0", currentRecoveryVersion) <= 0) {
            return new EdifyBuilder();
        }
        else {
            return new AmendBuilder();
        }
    }
    
    public void appendToSuCommand(Context context, StringBuilder cmd) {
        try {
            // The script is written to the app's private "extendedcommand" file first, and cmd is
            // only extended if that write does not throw.
            String localFile = context.getFileStreamPath("extendedcommand").getAbsolutePath();
            FileUtils.writeStringToFile(localFile, mBuilder.toString());
            
            // Each command ends in " ; ", so the next one runs whatever the exit status, and more
            // commands can be appended after these.
            cmd.append(String.format("mkdir -p %s ; ", "/cache/recovery"));
            cmd.append(String.format("cat %s > %s ; ", localFile, "/cache/recovery/extendedcommand"));
        }
        catch (Exception e) {
            
        }
    }
}
