/*
 * Accumulates a recovery command script as text and writes it out so recovery can pick it up.
 * create picks the legacy or modern subclass from stored settings, and each subclass renders
 * operations such as backup, restore, install, format, mount and run-program into its own syntax
 * through appendLine. writeScript then saves the text to a private file and appends shell commands
 * that copy it to /cache/recovery/extendedcommand. It also writes a salted MD5 of the script to
 * .salted_hash files on the sdcard. The script is only complete once all operations have been
 * queued, so writeScript should come last.
 */
package com.koushikdutta.rommanager.recovery;

import android.content.Context;

import com.koushikdutta.rommanager.FileUtils;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.RomUtils;
import com.koushikdutta.rommanager.SdcardLocator;
import com.koushikdutta.rommanager.SettingsDb;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class BaseRecoveryScriptBuilder
{
    protected Context context;
    /**
     * Each appendLine adds one formatted line ending in a newline; toString and writeScript both
     * read the whole buffer.
     */
    public StringBuilder commands = new StringBuilder();

    /**
     * Replaces only a leading match: ("/mnt/sdcard/a.zip", "/mnt/sdcard", "/sdcard") gives
     * "/sdcard/a.zip", while a path without the prefix comes back unchanged.
     */
    protected static String replacePrefix(String path, String prefix, String newPrefix)
    {
        if (path.startsWith(prefix))
            path = newPrefix + path.substring(prefix.length());
        return path;
    }

    /**
     * The call goes to the subclass override during construction, so every script starts with a
     * copy of /cache/recovery to /tmp/recovery in that subclass's syntax; context is still null
     * here because create sets it only afterwards.
     */
    protected BaseRecoveryScriptBuilder()
    {
        runProgram("/sbin/cp", "-R", "/cache/recovery", "/tmp/recovery");
    }

    /**
     * Nothing is written to /cache directly: the copy step is only appended to stream as shell
     * text for the caller to run, and every exception is caught and printed, so a failure shows up
     * only in the log.
     */
    public static void writeExtendedCommand(Context context, String command, StringBuilder stream)
    {
        try {
            // The script is first saved as a file named extendedcommand in the app's private files
            // directory.
            String extendedCommandFile = context.getFileStreamPath("extendedcommand").getAbsolutePath();
            FileUtils.writeFile(extendedCommandFile, command);

            // Removing old hash files before writing means a failure part way through leaves no
            // hash rather than one left over from an earlier script.
            try {
                // delete from the sdcard location
                new File("/sdcard/talvadex/.salted_hash").delete();
            }
            catch (Exception ex) {
            }
            try {
                if (SdcardLocator.detectSdcard(context)) {
                    String sd = SdcardLocator.getSdcardPath();
                    new File(sd + "/talvadex/.salted_hash").delete();
                }
            }
            catch (Exception ex) {
            }

            String salted_hash = saltedHash(command);
            // Each appended shell step ends with " ; " so further commands can follow it on the
            // same line.
            stream.append(String.format("mkdir -p %s ; ", "/cache/recovery"));
            stream.append(String.format("cat %s > %s ; ", extendedCommandFile,
                    "/cache/recovery/extendedcommand"));

            // The hash goes to /sdcard first and then, when available, to the path SdcardLocator
            // reports, as a single line ending in a newline.
            FileUtils.writeFile(new File("/sdcard/talvadex/.salted_hash"), salted_hash + "\n");

            if (SdcardLocator.isSdcardAvailable(context)) {
                String sd = SdcardLocator.getSdcardPath();
                FileUtils.writeFile(new File(sd + "/talvadex/.salted_hash"), salted_hash + "\n");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** The salted MD5 of a script that the recovery checks before it runs the script. */
    public static String saltedHash(String command) throws NoSuchAlgorithmException
    {
        // This fixed text is prepended to the script before hashing, so the hash depends on both
        // and changing either changes the result.
        String private_content = "ROM Manager and its distribution of Acme recovery are copyright Acme, Inc. If you are trying to integrate with Acme recovery, please build and distribute your own version of Acme recovery. Unauthorized reverse engineering and usage of Acme, Inc.'s ROM Manager and distributed Acme Recovery are in violation of the DMCA, and will be prosecuted.";
        command = private_content + command;
        // MD5 of the salted command as 32 hex digits
        String salted_hash;
        MessageDigest md = MessageDigest.getInstance("MD5");
        // BigInteger(1, ...) treats the 16-byte digest as positive, but toString(16) drops leading
        // zeros, so a digest whose first byte is 0x0a gives 31 digits; getBytes uses the platform
        // default charset.
        salted_hash = new BigInteger(1, md.digest(command.getBytes())).toString(16);
        // Left-pads to exactly 32 hex digits, so "a1...(31 digits)" becomes "0a1...".
        while (salted_hash.length() < 32)
        {
            salted_hash = "0" + salted_hash;
        }

        return salted_hash;
    }
    /**
     * The backup name is the backup directory plus the current time as
     * year-month-day-hour.minute.second with a 24-hour clock, in the default time zone.
     */
    public void backupWithTimestamp()
    {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        String fileDate = sdf.format(new Date());
        backupRom(String.format("%s/%s", RomUtils.getBackupPath(context), fileDate));
    }


    /**
     * Hands the queued commands to writeExtendedCommand, which appends the copy commands to
     * combined.
     */
    public void writeScript(Context context, StringBuilder combined)
    {
        writeExtendedCommand(context, commands.toString(), combined);
    }

    public abstract void backupRom(String backupName);

    public abstract void restoreRom(String path, boolean boot, boolean system, boolean data, boolean cache, boolean sdext);

    protected String recoveryVersion;

    static public BaseRecoveryScriptBuilder create(Context context)
    {
        BaseRecoveryScriptBuilder builder;
        SettingsDb mSettings = SettingsDb.getInstance(context);
        String currentRecoveryVersion = mSettings.getString("current_recovery_version");
        boolean isTalvaDex = mSettings.getBoolean("is_talvadex", false);
        if (isTalvaDex && currentRecoveryVersion != null && Helper.compareVersions("3.0.0.0", currentRecoveryVersion) <= 0)
            builder = new ModernRecoveryScriptBuilder();
        else
            builder = new LegacyRecoveryScriptBuilder();
        // Keeps the application context rather than the caller's, so the builder does not hold on
        // to a short-lived context.
        builder.context = context.getApplicationContext();
        builder.recoveryVersion = currentRecoveryVersion;
        return builder;
    }

    /**
     * tokens are substituted into fmt with String.format, so ("format %s", "DATA:") adds "format
     * DATA:\n"; a literal % in fmt itself must be written as %%.
     */
    protected void appendLine(String fmt, Object... tokens)
    {
        fmt = String.format(fmt, tokens);
        commands.append(fmt + "\n");
    }

    public abstract void print(String text, String... vars);

    public abstract void installZip(String zipPath);
    
    public abstract void runProgram(String binary, String... args);


    /**
     * Set only by wipePartition and never cleared, so it records whether any wipe of /data or
     * /datadata was queued on this builder.
     */
    boolean dataWiped = false;

    public boolean isDataWiped()
    {
        return dataWiped;
    }

    protected abstract void formatInternal(String volume);
    public abstract void mount(String volume);
    public abstract void unmount(String volume);

    /**
     * Only the exact strings "/data" and "/datadata" set the flag, and |= keeps it true once set.
     */
    public void wipePartition(String volume)
    {
        dataWiped |= "/data".equals(volume) || "/datadata".equals(volume);
        formatInternal(volume);
    }

    public String toString()
    {
        return commands.toString();
    }
}
