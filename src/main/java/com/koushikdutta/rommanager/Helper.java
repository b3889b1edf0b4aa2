/*
 * Gathers the app's static helpers: licence state, device identity, settings-backed choices, JSON
 * and version text, file and download paths, root shell commands, recovery prompts, backup alarms,
 * market links and dialogs. The licence flag and the PayPal server type are static fields shared
 * by every caller in the process. checkLicense can set the flag at once from cached purchases and
 * leaves the later answers to its callback. Downloads go through beginDownload, which starts a
 * DownloadThread, and root work is shell text handed to su by runShellScript.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemProperties;
import android.util.Log;

import com.google.ads.AdRequest;
import com.koushikdutta.rommanager.nandroid.NandroidHelper;
import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;
import com.koushikdutta.rommanager.recovery.RecoveryHelper;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;
import com.koushikdutta.su.SuRunner;
import com.talvadex.billing.BillingService;
import com.talvadex.billing.ClockworkOrder;
import com.talvadex.billing.TalvaDexBillingClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's static helpers. The older screens reach them as RomUtils and ManagerUtils, which add
 * nothing; where two spellings name one behaviour, one delegates to the other.
 */
public class Helper {
    /**
     * Tag of the log line written when no app can open a market page.
     */
    static final String LOGTAG = "RomManager";

    /** The purchase and licence server. */
    public static final String PURCHASE_REQUEST_URL = "https://licensing.example/purchase";
    public static final String serverUrl = PURCHASE_REQUEST_URL;
    /** 0 sends PayPal payments to the test seller. */
    public static int serverType = 0;

    /** Set by the licence app, the billing service or a completed purchase. */
    public static boolean licensed = false;
    /**
     * Set to "license" only by setLicenseResult. The other paths that set licensed leave it
     * unchanged.
     */
    public static String licenseSource;

    // licence

    /**
     * Returns the known licence state, or a premium purchase the billing service already holds;
     * with a callback, it also asks the licence app and the billing service, whose answers reach
     * the callback.
     */
    public static boolean checkLicense(Context context, Account2 callback) {
        // A cached order whose product id is donation counts as a licence, and other products are
        // ignored. Helper only ever sets licensed to true, so once set it stays for the process.
        for (ClockworkOrder order: TalvaDexBillingClient.getInstance().getCachedClockworkPurchases(getSafeDeviceId(context))) {
            if ("donation".equals(order.getProductId()))
                licensed = true;
        }
        // The remote checks run only when nothing cached grants the licence and a callback is
        // there to hear the answer. The return value does not wait for them, so a first call can
        // return false while the answer arrives later.
        if (!licensed && callback != null) {
            Intent intent = new Intent("com.koushikdutta.rommanager.license.ILicenseChecker");
            intent.setPackage("com.example.rommanager.license");
            // The bind is attempted only when resolveService finds the licence app's service
            // installed.
            if (context.getPackageManager().resolveService(intent, 0) != null)
                context.bindService(intent, new RecoveryServiceConnection(context, callback), Context.BIND_AUTO_CREATE);
            BillingService.getInstance().a(context, getSafeDeviceId(context), new ClockworkBillingListener(callback));
        }
        return licensed;
    }

    public static boolean isPremium(Context context, Account2 callback) {
        return checkLicense(context, callback);
    }

    /**
     * Without refresh only the cached flag is read and nothing is queried.
     */
    public static boolean isPremium(Context context, boolean refresh, Account2 callback) {
        return refresh ? checkLicense(context, callback) : getIsPremiumNoRefresh();
    }

    public static boolean getIsPremiumNoRefresh() {
        return licensed;
    }

    public static boolean isLicensed() {
        return getIsPremiumNoRefresh();
    }

    public static void markLicensed() {
        licensed = true;
    }

    public static void forcePremium() {
        markLicensed();
    }

    public static void onPremiumPurchased() {
        markLicensed();
    }

    /**
     * A false result leaves an earlier licence in place; it only decides which callback method
     * fires.
     */
    public static void setLicenseResult(Context context, Account2 callback, boolean result, String userId, String userName) {
        if (result) {
            licensed = true;
            licenseSource = "license";
        }
        if (callback == null)
            return;
        if (result)
            callback.onSuccess();
        else
            callback.onFailure();
    }

    public static String getPrimaryLicenseFilePath(Context context) {
        return context.getFileStreamPath("license").getAbsolutePath();
    }

    /** No key to check a licence file against is available, so every file is refused. */
    public static boolean verifyLicenseFile(String filename, Context context) {
        return false;
    }

    // device

    public static String getSafeDeviceId(Context context) {
        String id = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        // Prefixing the package name before hashing gives a 32-digit hex id that differs from the
        // raw ANDROID_ID and from what another package would derive from the same id.
        return digest(context.getPackageName() + ":" + id);
    }

    public static String getDeviceHash(Context context) {
        return getSafeDeviceId(context);
    }

    /** MD5 of the text as 32 hex digits. */
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 keeps the number positive, and %032x pads with leading zeros, so a digest
            // that starts with a zero byte still gives 32 digits.
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes())));
        }
        catch (Exception ex) {
            // Every Java platform must provide MD5, so this is not expected; wrapping it spares
            // callers a checked exception.
            throw new RuntimeException(ex);
        }
    }

    public static boolean hasRomProperties() {
        // Both properties must be set and not blank; a ROM that sets only ro.modversion does not
        // count.
        return !isBlankOrNull(SystemProperties.get("ro.modversion")) && !isBlankOrNull(SystemProperties.get("ro.rommanager.developerid"));
    }

    public static boolean isOtaSupported() {
        return hasRomProperties();
    }

    public static String getEmulatedStorageSource() {
        return System.getenv("EMULATED_STORAGE_SOURCE");
    }

    public static String getEmulatedStorageTarget() {
        return System.getenv("EMULATED_STORAGE_TARGET");
    }

    // start

    /** Takes the recovery settings from the sdcard mirror when that is newer. */
    public static void initialize(Context context) {
        syncRecoverySettings(SettingsDb.getInstance(context));
    }

    /** The last step of the start: adopt a version the recovery left behind, then show it. */
    public static void continueStartup(RomManager manager) {
        // The version is read only when the sdcard is present; otherwise isSdCardMounted has
        // already shown its message. The status is refreshed in either case.
        if (isSdCardMounted(manager))
            RecoveryHelper.getRecoveryVersion(manager);
        manager.updateRecoveryStatus();
    }

    /** Says so when the sdcard, where the app keeps its downloads and backups, is missing. */
    public static boolean isSdCardMounted(Context context) {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Callers get this dialog as a side effect whenever the answer is false.
        if (!mounted)
            showMessage(context, R.string.sdcard_not_mounted);
        return mounted;
    }

    // settings

    public static void syncRecoverySettings(SettingsDb settings) {
        RecoveryHelper.syncRecoveryInformation(settings.context);
    }

    public static void saveSettings(SettingsDb settings) {
        syncRecoverySettings(settings);
    }

    public static boolean getShowAds(Context context) {
        // Unlicensed users always get ads. A licensed user gets them unless the showads setting,
        // true by default, is turned off.
        return !licensed || SettingsDb.getInstance(context).getBoolean("showads", true);
    }

    public static boolean shouldShowAds(Context context) {
        return getShowAds(context);
    }

    public static boolean getShowAdsChangeable(Context context) {
        // Only licensed users may change the ads setting, which matches getShowAds ignoring the
        // setting for everyone else.
        return licensed;
    }

    /** Adds the keywords of the device manifest to an ad request. */
    public static void setKeywords(Context context, AdRequest request) {
        String keywords = SettingsDb.getInstance(context).getString("keywords");
        if (isBlankOrNull(keywords))
            return;
        // Each comma-separated piece is trimmed, so "rom, flash" adds rom and flash.
        for (String keyword: keywords.split(","))
            request.addKeyword(keyword.trim());
    }

    public static void addKeywords(Context context, AdRequest request) {
        setKeywords(context, request);
    }

    // text and json

    public static boolean isJavaScriptNullOrEmpty(String text) {
        // Whitespace-only text and the literal word null also count as empty, so both " " and
        // "null" return true.
        return text == null || text.trim().length() == 0 || "null".equals(text);
    }

    public static boolean isNullOrEmpty(String text) {
        return isJavaScriptNullOrEmpty(text);
    }

    public static boolean isBlankOrNull(String text) {
        return isJavaScriptNullOrEmpty(text);
    }

    /** Compares dotted versions part by part, as numbers where both parts are, so 10.0.0.0 is newer than 5.0.2.0. */
    public static int compareVersions(String version, String other) {
        String[] parts = version.split("\\.");
        String[] otherParts = other.split("\\.");
        // The loop runs to the longer list and pads the shorter one with 0, so 1.2 equals 1.2.0.
        for (int i = 0; i < parts.length || i < otherParts.length; i++) {
            String part = i < parts.length ? parts[i] : "0";
            String otherPart = i < otherParts.length ? otherParts[i] : "0";
            // Parts compare as numbers only when both are all digits, and otherwise as text. For
            // 1.2a against 1.10, the second parts 2a and 10 compare as text, and 2a is greater
            // because '2' sorts after '1'.
            int ret = part.matches("\\d+") && otherPart.matches("\\d+") ? Long.compare(Long.parseLong(part), Long.parseLong(otherPart)) : part.compareTo(otherPart);
            if (ret != 0)
                return ret;
        }
        return 0;
    }

    /** The values of "propertys" and "property" together, or null when neither is there. */
    public static JSONArray getOneToManyProperty(JSONObject o, String property) {
        JSONArray ret = null;
        // {"urls":["a"],"url":"b"} gives [a, b] and {"url":"b"} gives [b]. {"url":"null"} gives an
        // empty array, because the key exists but its value counts as empty.
        if (o.has(property + "s") || o.has(property)) {
            ret = o.optJSONArray(property + "s");
            if (ret == null)
                ret = new JSONArray();
            String one = o.optString(property);
            if (!Helper.isJavaScriptNullOrEmpty(one))
                ret.put(one);
        }
        return ret; 
    }

    /** Like getOneToManyProperty, but an empty array when neither is there. */
    public static JSONArray appendToJsonArray(JSONObject o, String property) {
        JSONArray ret = getOneToManyProperty(o, property);
        return ret == null ? new JSONArray() : ret;
    }

    // files

    public static String readFile(String filename) throws IOException {
        return FileUtils.readFile(filename);
    }

    public static void writeFile(String filename, String contents) throws IOException {
        FileUtils.writeFile(filename, contents);
    }

    /** Deletes a file or a folder with everything in it; true when nothing is left. */
    public static boolean deleteDirectory(File file) {
        // listFiles gives null for a plain file or an unreadable folder, so those go straight to
        // delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child: children)
                deleteDirectory(child);
        }
        // The result of delete is ignored. Checking exists afterwards also reports true for a file
        // that was already absent.
        file.delete();
        return !file.exists();
    }

    public static boolean deleteRecursive(File file) {
        return deleteDirectory(file);
    }

    public static String getBackupPath(Context context) {
        return NandroidHelper.getBackupPath(context);
    }

    /** Where the download cache keeps the file of a URL. */
    public static File computeFilePath(URL url) {
        // The name is the MD5 of the whole URL, so one URL always maps to one file and URLs that
        // differ only in their query map to different files. RomDownloadThread relies on this to
        // reuse finished downloads.
        return new File("/sdcard/talvadex/download", digest(url.toString()));
    }

    public static File getDownloadFile(URL url) {
        return computeFilePath(url);
    }

    // downloads

    public static InputStream openResponseStream(URLConnection connection) throws IOException {
        return connection.getInputStream();
    }

    public static String getManifestsUrl(Context context) {
        return "http://manifests.example/ROMManagerManifest/manifests.js";
    }

    /** Downloads each URL on a DownloadThread; the callback hears on the main thread. */
    public static void beginDownload(String[] urls, Activity activity, boolean useCache, String destination, boolean sendRegistrationId, DownloadProgressCallback callback) {
        new DownloadThread(urls, new Handler(Looper.getMainLooper()), destination, useCache, sendRegistrationId, activity, callback).start();
    }

    /**
     * The shorter overloads fill in defaults step by step: no registration id, then a single URL,
     * then a null destination.
     */
    public static void beginDownload(String[] urls, Activity activity, boolean useCache, String destination, DownloadProgressCallback callback) {
        beginDownload(urls, activity, useCache, destination, false, callback);
    }

    public static void beginDownload(String url, Activity activity, boolean useCache, String destination, DownloadProgressCallback callback) {
        beginDownload(new String[] { url }, activity, useCache, destination, callback);
    }

    public static void beginDownload(String url, Activity activity, boolean useCache, DownloadProgressCallback callback) {
        beginDownload(url, activity, useCache, null, callback);
    }

    // root shell

    public static Process runShellScript(Context context, String command) throws Exception {
        // Returns the started process without waiting. runShellScriptAndWait blocks on it and
        // returns its exit code.
        SuRunner runner = new SuRunner();
        runner.addCommand(command);
        return runner.runSuCommand(context);
    }

    public static int runShellScriptAndWait(Context context, String command) throws Exception {
        return runShellScript(context, command).waitFor();
    }

    public static int runSuCommand(Context context, String command) throws Exception {
        return runShellScriptAndWait(context, command);
    }

    /** Appends the commands that reboot into recovery: the device's own command, else reboot. */
    public static void appendRecoveryCommands(Context context, StringBuilder commands, boolean sync) {
        // sync flushes pending writes before the reboot.
        if (sync)
            commands.append("sync ; ");
        String reboot = SettingsDb.getInstance(context).getString("reboot_recovery");
        // A device-specific command from the settings is appended as given, with no separator
        // added, so it must carry any separator that later text needs.
        if (!isBlankOrNull(reboot))
            commands.append(reboot);
        else
            commands.append(" reboot recovery ; " + context.getFilesDir() + "/reboot recovery ; ");
    }

    public static void appendRecoveryCommands(Context context, StringBuilder commands) {
        appendRecoveryCommands(context, commands, true);
    }

    public static void appendRebootRecovery(Context context, StringBuilder commands) {
        appendRecoveryCommands(context, commands);
    }

    // recovery scripts

    static String versionLine(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        }
        catch (Exception ex) {
            // An unreadable package info still gives a line, RomManager Version ?.
            version = "?";
        }
        return "RomManager Version " + version;
    }

    public static void prefixRomManagerVersion(Context context, ScriptBuilder builder) {
        builder.print(versionLine(context));
    }

    public static void prefixRomManagerVersion(Context context, BaseRecoveryScriptBuilder builder) {
        builder.print(versionLine(context));
    }

    /** Backs up the current ROM under the name and reboots into recovery to do it. */
    public static void runRecoveryScript(Context context, String backupName) {
        NandroidHelper.doBackup(context, backupName);
    }

    /** Asks how to install the zips and reboots into recovery to do it. */
    public static void promptRebootInstall(Activity activity, ArrayList zips, boolean installScript, DialogInterface.OnCancelListener cancelListener) {
        SettingsDb settings = SettingsDb.getInstance(activity);
        AlertDialog.Builder builder;
        // The is_talvadex setting selects the install-options dialog. Otherwise a plain confirm
        // dialog is shown, whose OK runs the install script.
        if (settings.getBoolean("is_talvadex", false)) {
            builder = new InstallOptionsDialogBuilder(activity, cancelListener, activity, installScript, zips, settings);
        }
        else {
            builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.restart_and_install);
            builder.setMessage(RecoveryHelper.getConfirmRebootInstall(activity));
            builder.setPositiveButton(android.R.string.ok, new InstallScriptClickListener(zips, settings, activity));
            builder.setNegativeButton(android.R.string.cancel, new CancelDialogClickListener(cancelListener));
        }
        // The cancel listener is also put on the dialog itself, so Back reaches the same listener
        // as Cancel; it may be null.
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    public static void promptRebootInstall(Activity activity, ArrayList zips, boolean installScript) {
        promptRebootInstall(activity, zips, installScript, null);
    }

    /** Sets the alarm of the next automatic backup and returns its time, or 0 when off. */
    public static long scheduleNextBackup(Context context) {
        SettingsDb settings = SettingsDb.getInstance(context);
        int frequency = settings.getInt("backup_frequency", 0);
        long next = settings.getLong("next_backup", 0);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent backup = PendingIntent.getBroadcast(context, 0, new Intent(context, BackupReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // Cancelling first means that a disabled setting or a changed time leaves no old alarm
        // behind. A PendingIntent for the same receiver with request code 0 matches the one set
        // earlier.
        alarms.cancel(backup);
        if (frequency == 0 || next == 0)
            return 0;
        long now = System.currentTimeMillis();
        // Missed times roll forward by whole periods: with a 7-day frequency and next 3 days in
        // the past, one step gives 4 days ahead. The result is stored, so the next call starts
        // from it.
        while (next <= now)
            next += frequency * AlarmManager.INTERVAL_DAY;
        settings.putLong("next_backup", next);
        alarms.set(AlarmManager.RTC_WAKEUP, next, backup);
        return next;
    }

    public static void scheduleBackups(Context context) {
        scheduleNextBackup(context);
    }

    // market and payment

    public static void openMarketPage(Activity activity, String packageName) {
        try {
            // With no app for market: links, startActivity throws; the failure is only logged and
            // the user sees nothing.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
        catch (Exception ex) {
            Log.e(LOGTAG, "No market", ex);
        }
    }

    public static void openMarketPage(Activity activity) {
        openMarketPage(activity, activity.getPackageName());
    }

    public static void initPayPal(Context context) {
        com.paypal.android.MEP.PayPal.initWithAppID(context, "APP-ROMMANAGER", serverType);
    }

    // dialogs

    /** A message with an OK button, and a Cancel button when a cancel listener is given. */
    public static void showAlertDialog(Context context, CharSequence title, CharSequence message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, ok);
        // Without a cancel listener there is only an OK button. A null OK listener still closes
        // the dialog.
        if (cancel != null)
            builder.setNegativeButton(android.R.string.cancel, cancel);
        builder.create().show();
    }

    public static void showAlertDialog(Context context, String message) {
        showAlertDialog(context, null, message, null, null);
    }

    public static void showAlertDialog(Context context, int message) {
        showAlertDialog(context, context.getString(message));
    }

    public static void showAlertDialog(Context context, int message, DialogInterface.OnClickListener ok) {
        showAlertDialog(context, null, context.getString(message), ok, null);
    }

    public static void showAlertDialog(Context context, int message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        showAlertDialog(context, null, context.getString(message), ok, cancel);
    }

    public static void showAlertDialogAndFinish(Activity activity, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, new FinishOnClickListener(activity));
        // Dismissing the message either way, with OK or with Back, finishes the activity.
        builder.setOnCancelListener(new FinishOnCancelListener(activity));
        builder.create().show();
    }

    public static void showAlert(Context context, String message) {
        showAlertDialog(context, message);
    }

    public static void showMessage(Context context, int message) {
        showAlertDialog(context, message);
    }

    public static void showMessage(Context context, int message, DialogInterface.OnClickListener ok) {
        showAlertDialog(context, message, ok);
    }

    public static void showTitledMessage(Context context, int title, int message) {
        showAlertDialog(context, context.getString(title), context.getString(message), null, null);
    }

    public static void showConfirmDialog(Context context, int message, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        // A Cancel button is always shown; a null cancel listener is replaced by a
        // CancelDialogClickListener holding null.
        showAlertDialog(context, message, ok, cancel != null ? cancel : new CancelDialogClickListener(null));
    }
}
