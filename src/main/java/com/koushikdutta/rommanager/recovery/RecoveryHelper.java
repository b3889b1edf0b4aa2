/*
 * Keeps the phone's recovery details in the app Settings and mirrors them to a gzipped JSON file
 * on external storage: the is_talvadex flag, version, device key, touch and read-only flags and
 * reboot_recovery. setRecoveryInformation writes them, stamps recovery_timestamp and then calls
 * syncRecoveryInformation, which copies whichever side has the newer timestamp over the other. The
 * name and confirm-text getters read the stored values back. getRecoveryVersion consumes a version
 * file from storage and raises the stored version when that file warrants it. setAlternateRecovery
 * and overrideRecovery wrap the writes in dialogs and run their completion only when OK is
 * pressed.
 */
package com.koushikdutta.rommanager.recovery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;

import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class RecoveryHelper {
    /**
     * Passes a null alternate name, so the values are recorded with is_talvadex true.
     */
    public static void setRecoveryInformation(Context context, String detectedDevice, String recoveryVersion, boolean is_touch, boolean readonly_recovery, String reboot_recovery) {
        setRecoveryInformation(context, null, detectedDevice, recoveryVersion, is_touch, readonly_recovery, reboot_recovery);
    }
    
    /**
     * A null alternateName marks TalvaDex; any name marks another recovery. Stamping the
     * current time makes the following sync write these values out to the file.
     */
    public static void setRecoveryInformation(Context context, String alternateName, String detectedDevice, String recoveryVersion, boolean is_touch, boolean readonly_recovery, String reboot_recovery) {
        Settings settings = Settings.getInstance(context);
        settings.setBoolean("is_talvadex", alternateName == null);
        settings.setBoolean("is_touch", is_touch);
        settings.setString("current_recovery_version", recoveryVersion);
        settings.setString("alternate_recovery_name", alternateName);
        settings.setString("detected_device", detectedDevice);
        settings.setBoolean("readonly_recovery", readonly_recovery);
        settings.setString("reboot_recovery", reboot_recovery);
        settings.setLong("recovery_timestamp", System.currentTimeMillis());
        syncRecoveryInformation(context);
    }
    
    /**
     * Uses the talvadex_recovery string when is_talvadex is set; otherwise it uses the stored
     * alternate name, and falls back to the literal "Recovery" when none is stored.
     */
    static public String getFriendlyRecoveryName(Context context) {
        Settings settings = Settings.getInstance(context);
        String friendly = null;
        boolean is_talvadex = settings.getBoolean("is_talvadex", false);
        if (is_talvadex)
            friendly = context.getString(R.string.talvadex_recovery);
        else {
            friendly = settings.getString("alternate_recovery_name");
            if (friendly == null)
                friendly = "Recovery";
        }
        return friendly;
    }
    
    /**
     * Uses the same fallback as getFriendlyRecoveryName, but formats the name into the alternate
     * confirm message; the is_talvadex case uses a message with no name.
     */
    public static String getConfirmReboot(Context context) {
        Settings settings = Settings.getInstance(context);
        String confirm_reboot;
        boolean is_talvadex = settings.getBoolean("is_talvadex", false);
        if (is_talvadex)
            confirm_reboot = context.getString(R.string.confirm_reboot);
        else {
            String friendly = settings.getString("alternate_recovery_name");
            if (friendly == null)
                friendly = "Recovery";
            confirm_reboot = context.getString(R.string.confirm_reboot_alternate, friendly);
        }
        return confirm_reboot;
    }
    
    /**
     * Works like getConfirmReboot, choosing between the reboot-and-install message variants.
     */
    public static String getConfirmRebootInstall(Context context) {
        Settings settings = Settings.getInstance(context);
        String confirm_reboot = null;
        boolean is_talvadex = settings.getBoolean("is_talvadex", false);
        if (is_talvadex)
            confirm_reboot = context.getString(R.string.confirm_reboot_and_install);
        else {
            String friendly = settings.getString("alternate_recovery_name");
            if (friendly == null)
                friendly = "Recovery";
            confirm_reboot = context.getString(R.string.confirm_reboot_and_install_alternate, friendly);
        }
        return confirm_reboot;
    }
    
    /**
     * True when a device is recorded and either an alternate recovery is named or TalvaDex has
     * a known version.
     */
    public static boolean isRecoverySetup(Context context) {
        Settings settings = Settings.getInstance(context);
        boolean is_talvadex = settings.getBoolean("is_talvadex", false);
        String current_recovery_version = settings.getString("current_recovery_version");
        String detected_device = settings.getString("detected_device");
        String alternate_recovery_name = settings.getString("alternate_recovery_name");

        // && binds tighter than ||, so this reads as (an alternate name, or is_talvadex with a
        // version) and a detected device. E.g. is_talvadex true with no version and no alternate
        // name gives false.
        if ((alternate_recovery_name != null || is_talvadex && current_recovery_version != null) && detected_device != null)
            return true;
        return false;
    }
    
    public static boolean isTalvaDex(Context context) {
        Settings settings = Settings.getInstance(context);
        boolean is_talvadex = settings.getBoolean("is_talvadex", false);
        return is_talvadex;
    }

    /**
     * Runs a two-way merge between Settings and the file, decided by recovery_timestamp. If the
     * file is newer, its values overwrite Settings. If Settings is newer, or the file could not be
     * read, Settings is written to the file. If both timestamps are equal and the file was read,
     * nothing changes. E.g. Settings 200 and file 100 rewrites the file.
     */
    public static void syncRecoveryInformation(Context context) {
        Settings settings = Settings.getInstance(context);
        boolean noinfo = false;
        JSONObject info;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream("/sdcard/talvadex/.settings");
            GZIPInputStream zis = new GZIPInputStream(fin);
            byte[] bytes = FileUtils.readToEndAsBytes(zis);
            // Decoded with the platform default charset, matching the getBytes() call used when
            // writing.
            String data = new String(bytes);
            info = new JSONObject(data);
            zis.close();
        }
        catch (Exception ex) {
            // Any failure to open, unzip or parse the file counts as no file. The merge then runs
            // against an empty object, and noinfo forces the write branch below, even when both
            // timestamps are 0.
            noinfo = true;
            try {
                info = new JSONObject();
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
                return;
            }
        }
        finally {
            try {
                if (fin != null)
                    fin.close();
            }
            catch (Exception ex) {
            }
        }
        try {
            long settingsTime = settings.getLong("recovery_timestamp", 0);
            long time = info.optLong("recovery_timestamp", 0);
            
            // E.g. Settings 0, after cleared app data, and file 150: the file restores the stored
            // recovery details.
            if (settingsTime < time) {
                // Copying the file's timestamp makes the next sync see equal times and do nothing.
                settings.setLong("recovery_timestamp", info.optLong("recovery_timestamp"));
                settings.setBoolean("is_talvadex", info.optBoolean("is_talvadex", false));
                settings.setString("current_recovery_version", info.optString("current_recovery_version", null));
                settings.setString("detected_device", info.optString("detected_device", null));
                settings.setBoolean("readonly_recovery", info.optBoolean("readonly_recovery", false));
                settings.setString("reboot_recovery", info.optString("reboot_recovery", null));
                // developer_mode is carried in both directions, although setRecoveryInformation
                // never sets it.
                settings.setBoolean("developer_mode", info.optBoolean("developer_mode", false));
                settings.setBoolean("is_touch", info.optBoolean("is_touch", false));
                settings.setString("alternate_recovery_name", info.optString("alternate_recovery_name", null));
            }
            else if (settingsTime > time || noinfo) {
                // Fields are put into the object that was read, so file keys not listed here
                // survive the rewrite; with noinfo the object starts empty.
                info.put("recovery_timestamp", settings.getLong("recovery_timestamp", 0));
                info.put("is_talvadex", settings.getBoolean("is_talvadex", false));
                info.put("current_recovery_version", settings.getString("current_recovery_version"));
                info.put("detected_device", settings.getString("detected_device"));
                info.put("readonly_recovery", settings.getBoolean("readonly_recovery", false));
                info.put("reboot_recovery", settings.getString("reboot_recovery"));
                info.put("developer_mode", settings.getBoolean("developer_mode", false));
                info.put("warning", "ROM Manager and its distribution of TalvaDex recovery are copyright Example Software, Inc. If you are trying to integrate with TalvaDex recovery, please build and distribute your own version of TalvaDex recovery. Unauthorized reverse engineering and usage of Example Software, Inc.'s ROM Manager and distributed TalvaDex Recovery are in violation of the DMCA, and will be prosecuted.");
                info.put("is_touch", settings.getBoolean("is_touch", false));
                info.put("alternate_recovery_name", settings.getString("alternate_recovery_name"));

                // Replaces the whole file. If this throws, e.g. because the talvadex directory
                // does not exist, the outer catch logs it and Settings stays as it is.
                GZIPOutputStream zout = new GZIPOutputStream(new FileOutputStream("/sdcard/talvadex/.settings"));
                zout.write(info.toString().getBytes());
                zout.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Reads the first line of the file as a version and the second as a device, then deletes the
     * file in every case, so it is used only once. Returns the version read when it is written to
     * Settings; otherwise returns the stored version, which may be null.
     */
    static public String getRecoveryVersion(Context context) {
        String recoveryString = null;
        String deviceString = null;

        // extract the version number
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/talvadex/.recovery_version");
        InputStream instream = null;
        try {
            instream = new FileInputStream(file);
            if (instream != null) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                recoveryString = buffreader.readLine();
                Pattern p = Pattern.compile("[0-9]+\\.[0-9]+\\.[0-9]+\\.[0-9]+");
                // An empty file gives a null first line, and matcher then throws; the catch below
                // clears both values.
                Matcher m = p.matcher(recoveryString);
                if (m.find())
                    recoveryString = recoveryString.substring(m.start(), m.end());
                deviceString = buffreader.readLine();
                buffreader.close();
                instream.close();
            }
        }
        catch (Exception e) {
            // Any read error discards both lines, so nothing from a partly read file is applied.
            recoveryString = null;
            deviceString = null;
        }
        finally {
            try {
                if (instream != null)
                    instream.close();
            }
            catch (Exception e) {
            }
            // Deleted even when reading failed.
            file.delete();
        }
        
        Settings settings = Settings.getInstance(context);
        String currentVersion = settings.getString("current_recovery_version");
        // upgrade settings if detected_device is found and current is unknown
        if (deviceString != null
                && currentVersion == null
                && recoveryString != null
                ||
                // upgrade settings if detected_device is found and it's newer
                deviceString != null
                && currentVersion != null
                && recoveryString != null
                && Helper.compareVersions(currentVersion, recoveryString) < 0) {
            // Applies only when both lines were read, and either no version is stored or
            // Helper.compareVersions(stored, read) is below zero. recovery_timestamp is not
            // changed and no sync runs, so the file is not updated here.
            settings.setBoolean("is_talvadex", true);
            settings.setString("current_recovery_version", recoveryString);
            // Strips one leading and one trailing double quote, e.g. "\"crespo\"" becomes crespo.
            settings.setString("detected_device", deviceString.replaceAll("^\"|\"$", ""));
        }
        else {
            // Without an upgrade the stored version is returned and the version read is dropped.
            recoveryString = currentVersion;
        }
            
        return recoveryString;
    }

    /**
     * Stores versionRange as the version of a non-TalvaDex recovery. The completion runs only
     * when OK is pressed.
     */
    public static void setAlternateRecovery(final Context context, String key, String alternateName, String versionRange, String reboot_recovery, final Runnable completion) {
        // is_touch and readonly_recovery are stored as false. Settings are saved before the dialog
        // shows, so they remain even if the dialog is dismissed without OK.
        setRecoveryInformation(context, alternateName, key, versionRange, false, false, reboot_recovery);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.overriden);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (completion != null)
                    completion.run();
            }
        });
        builder.create().show();
    }

    /**
     * Shows the talvadex_versions choices in a list. Picking one records key and reboot_recovery
     * with is_talvadex true and a major-version range, then shows a confirmation whose OK runs
     * completion.
     */
    public static void overrideRecovery(final Context context, final String key, final String reboot_recovery, final Runnable completion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.confirm_version);
        builder.setItems(context.getResources().getStringArray(R.array.talvadex_versions), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 1 is mapped to 3 before adding 2, so choice 0 gives "2.X.X.X", 1 gives
                // "5.X.X.X", 2 gives "4.X.X.X" and 3 gives "5.X.X.X".
                if (which == 1)
                    which = 3;
                String versionRange = String.format("%d.X.X.X", which + 2);
                // Recorded as TalvaDex, since no alternate name is passed. Dismissing either
                // dialog without OK leaves the completion unrun.
                RecoveryHelper.setRecoveryInformation(context, key, versionRange, false, false, reboot_recovery);

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(R.string.overriden);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (completion != null)
                            completion.run();
                    }
                });
                builder.create().show();
            }
        });
        builder.create().show();
    }
}
