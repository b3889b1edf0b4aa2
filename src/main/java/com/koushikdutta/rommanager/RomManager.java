/*
 * Main screen of a recovery and ROM management tool: onCreate counts launches, fills a sectioned
 * list of action items, starts background detection threads and then opens a startup dialog chain.
 * That chain runs either the first-run warning or root check, then the what's-new dialog, then the
 * recovery log check, then ManagerUtils.continueStartup. Recovery downloads go through
 * downloadRecovery, which fills a URL template and hands a task to one of two Wi-Fi helpers that
 * run it at once or after an OK in a dialog. Most state lives in the shared settings store.
 * Activity results are dispatched by request code and then forwarded to the single callback stored
 * by execute.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemProperties;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;
import com.talvadex.billing.BillingService;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;

public class RomManager extends ActivityBase implements CallbackRunner, ListActivityHost {
    /**
     * Set by execute and called from onActivityResult for every result, whatever the request code;
     * a later execute call replaces the earlier callback.
     */
    ResultCallback activityResultListener;

    /**
     * Not assigned in this class; while it is null, updateRecoveryStatus shows only the installed
     * version and no latest-version line.
     */
    String latestVersion = null;

    /**
     * onPauseHook refreshes the title only while this is false.
     */
    boolean initialized = false;
    String[] items;
    
    
    
    /**
     * Format string taking the file name and then the device, in that order; used for writable
     * recoveries, and flashTouchRecovery refuses to run while it is null.
     */
    String urlTemplate;
    /**
     * Same two-argument format as urlTemplate, used instead of it when the device's recovery is
     * read-only.
     */
    String urlTemplateAlt;
    /**
     * Null means no touch recovery is offered, which hides the touch hint in updateRecoveryStatus
     * and blocks flashTouchRecovery.
     */
    String touchRecoveryVersion = null;

    /**
     * Read from "is_first_run" in onCreate, defaulting to true; while true, showWhatsNew skips its
     * dialog.
     */
    boolean firstRun;
    
    /**
     * Holds the launch count from before this launch's increment, so the very first launch sees 0.
     */
    int launchCount = 0;
    
    boolean purchasePending = false;

    /**
     * Created when the activity object is constructed, so runnables posted through updateStatus
     * run on that thread's looper.
     */
    Handler handler = new Handler();

    /**
     * Returns quietly when no auth token is stored. It first trades the token for a session cookie
     * with a GET whose redirects are off, then POSTs the registration form with that cookie. Both
     * requests block the calling thread. The register response status is only logged, not checked.
     */
    final void registerDevice(String registrationId, String nickname) {
        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            String authToken = settings.getString("web_connect_auth_token");
            if (authToken == null)
                return;

            Log.i("RomNexus", "getting cookie");
            URI uri = new URI("https://tickle.example/_ah/login?continue=" + URLEncoder.encode("https://tickle.example", "UTF-8") + "&auth=" + authToken);
            HttpGet request = new HttpGet(uri);
            {
                BasicHttpParams params = new BasicHttpParams();
                // The session cookie arrives on the 302 response itself; following the redirect
                // would hide that response and the status check below would fail.
                HttpClientParams.setRedirecting(params, false);
                request.setParams(params);
            }
            HttpResponse response = httpclient.execute(request);

            Header[] cookies = response.getHeaders("Set-Cookie");
            // Anything but a 302 carrying at least one Set-Cookie header counts as failure.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_MOVED_TEMPORARILY || cookies.length == 0)
                throw new Exception("failure getting cookie: " + response.getStatusLine().getStatusCode() + " " + response.getStatusLine().getReasonPhrase());

            String cookie = null;
            // Only the name=value part before the first semicolon is kept, e.g. "ACSID=abc;
            // Path=/" becomes "ACSID=abc"; if several headers match, the last one wins.
            for (Header h: cookies) {
                if (h.getValue().indexOf("ACSID=") >= 0) {
                    cookie = h.getValue().split(";")[0];
                }
            }
            if (cookie == null)
                throw new Exception("failure getting cookie: no ACSID cookie");

            uri = new URI("https://tickle.example/register");
            HttpPost postRegistrationRequest = new HttpPost(uri);
            ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();
            parameters.add(new BasicNameValuePair("applicationId", "ROM Manager"));
            parameters.add(new BasicNameValuePair("clientId", ManagerUtils.getSafeDeviceId(this)));
            parameters.add(new BasicNameValuePair("registrationId", registrationId));
            parameters.add(new BasicNameValuePair("nickname", nickname));
            postRegistrationRequest.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
            postRegistrationRequest.setHeader("Cookie", cookie);
            // The cookie is stored before the POST, so it stays saved even if registration then
            // fails.
            settings.setString("Cookie", cookie);
            postRegistrationRequest.setHeader("X-Same-Domain", "1");
            response = httpclient.execute(postRegistrationRequest);
            Log.i("RomNexus", "Status code from register: " + response.getStatusLine().getStatusCode());
        }
        catch (Throwable ex) {
            // Checked exceptions such as IOException leave unchanged in type without a throws
            // clause; the throw keyword tells the compiler this path never falls through.
            throw sneakyThrow(ex);
        }
        finally {
            // Runs on every exit, including the early return when no token is stored, so the
            // client's connections are always released.
            httpclient.getConnectionManager().shutdown();
        }
    }

    /**
     * The file name gets a "touch-" prefix for touch builds, e.g. version "1.2" becomes
     * "touch-1.2" before it is formatted into the template with the device. Read-only devices use
     * the alternate template through runWhenWifiAvailable; all others go through runWithWifiPrompt
     * with the isTalvaDex flag set to true.
     */
    final void downloadRecovery(String version, String device, boolean readonlyRecovery, boolean requireTouch) {
        String filename = requireTouch ? String.format("touch-%s", version) : version;

        if (readonlyRecovery)
            runWhenWifiAvailable(version, String.format(urlTemplateAlt, filename, device), requireTouch);
        else
            runWithWifiPrompt(version, String.format(urlTemplate, filename, device), true, requireTouch);
    }

    final void queueRecoveryDownload(String version, String device, boolean readonlyRecovery) {
        downloadRecovery(version, device, readonlyRecovery, false);
    }


    /**
     * Needs a stored registration id and shows an error message without one. Otherwise it lists
     * the device's account names, and the chosen entry is passed on to NicknameDialogListener
     * together with the registration id.
     */
    final void showRegistrationDialog() {
        String registrationId = settings.getString("registration_id");
        if (registrationId == null) {
            ManagerUtils.showMessage(this, R.string.web_connect_error);
            return;
        }
        Log.i("RomNexus", "registration found");

        final String[] items = GoogleAccounts.getGoogleAccountNames(this);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new NicknameDialogListener(this, items, registrationId));
        builder.setCancelable(true);
        AlertDialog dlg = builder.create();
        dlg.show();
    }
    
    final void requestPurchase() {
        // The doubled percent sign survives String.format as a single "%", so the query ends in
        // "ROM%20Manager"; only the device id fills the %s.
        String url = ManagerUtils.serverUrl + String.format("?operation=purchaseRequest&deviceId=%s&seller=seller@payments.example&productId=ROM%%20Manager", ManagerUtils.getSafeDeviceId(this));
        ManagerUtils.beginDownload(url, this, false, new PayPalPurchaseCallback(this));
    }

    /**
     * Keeps entries by a plain prefix test on "assets" with no trailing slash, so the directory
     * entry and every file below it are returned, in the zip's own order.
     */
    public Vector listAssetEntries(ZipFile zipFile) {
        Vector v = new Vector();
        for (Enumeration v_enum = zipFile.entries(); v_enum.hasMoreElements();) {
            ZipEntry entry = (ZipEntry) v_enum.nextElement();
            if (entry.getName().startsWith("assets")) {
                v.add(entry);
            }
        }
        return v;
    }

    @Override
    public void execute(ResultCallback callback) {
        activityResultListener = callback;
    }


    /**
     * Copies in 5192-byte chunks until read returns -1, then flushes. An IOException is logged and
     * rethrown. Closing the buffered wrapper also closes fout, but instream is left open for the
     * caller to close.
     */
    void copyStream(InputStream instream, FileOutputStream fout) throws IOException {
        final int BUFSIZE = 5192;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] data = new byte[BUFSIZE];
            int read;
            bufferedOutputStream = new BufferedOutputStream(fout, BUFSIZE);
            while ((read = instream.read(data, 0, BUFSIZE)) != -1) {
                bufferedOutputStream.write(data, 0, read);
            }
            bufferedOutputStream.flush();
        } catch (IOException e) {
            Log.e("RomNexus", "Exception while copying: " + e);
            throw e;
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                Log.e("RomNexus", "Exception while closing the stream: " + e2);
            }
        }
    }



    /**
     * Same as runWhenWifiAvailable with touch turned off.
     */
    void runWithWifiCheck(String version, String url) {
        runWhenWifiAvailable(version, url, false);
    }
    
    /**
     * Runs the install task at once when Wi-Fi is connected. Otherwise it asks first: OK runs it
     * through RunnableClickListener, and Cancel drops it.
     */
    void runWhenWifiAvailable(String version, String url, boolean requireTouch) {
        final Runnable installRecovery = new RunnableTask(this, url, requireTouch, version);

        try {
            // check if we're connected to wifi
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo can return null on devices without Wi-Fi; the resulting
            // NullPointerException lands in the catch below, which downloads anyway.
            boolean downloadNow = networkInfo.isConnected();
            if (!downloadNow) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.wifi_recommended);
                builder.setPositiveButton(android.R.string.ok, new RunnableClickListener(this, installRecovery));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dlg = builder.create();
                dlg.show();
            } else
                installRecovery.run();
        } catch (Exception ex) {
            // just in case ConnectivityManager throws an exception, just
            // download.
            installRecovery.run();
        }
    }


    /**
     * Same flow as runWhenWifiAvailable, but the task is a RecoveryDownloadTask and the dialog's
     * OK goes through ConfirmRunnableClickListener.
     */
    void runWithWifiPrompt(String version, String url, boolean isTalvaDex, boolean requireTouch) {
        final Runnable download = new RecoveryDownloadTask(this, url, isTalvaDex, requireTouch, version);

        try {
            // check if we're connected to wifi
            ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean downloadNow = networkInfo.isConnected();
            if (!downloadNow) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.wifi_recommended);
                builder.setPositiveButton(android.R.string.ok, new ConfirmRunnableClickListener(this, download));
                builder.setNegativeButton(android.R.string.cancel, null);
                AlertDialog dlg = builder.create();
                dlg.show();
            } else
                download.run();
        } catch (Exception ex) {
            // just in case ConnectivityManager throws an exception, just
            // download.
            download.run();
        }
    }


    /**
     * Posting through the handler lets any thread call this; the title change happens later on the
     * handler's thread, not before this returns.
     */
    void updateStatus(boolean isPremium) {
        handler.post(new TitleUpdateRunnable(this, isPremium));
    }

    /**
     * Same as runWithWifiPrompt with touch turned off.
     */
    void downloadRecoveryAuto(String version, String url, boolean isTalvaDex) {
        runWithWifiPrompt(version, url, isTalvaDex, false);
    }



    /**
     * Does nothing until a device has been detected and stored. Otherwise it starts a new
     * DevicesFetchThread on each call, passing in the last stored recovery version and touch flag.
     */
    void detectRecoveryInfo(boolean force) {
        boolean isTalvaDex = settings.getBoolean("is_talvadex", false);
        String detectedDevice = settings.getString("detected_device");
        if (detectedDevice != null) {
            String lastDetectedVersion = settings.getString("current_recovery_version");
            boolean lastDetectedIsTouch = settings.getBoolean("is_touch", false);
            new DevicesFetchThread(
                    this,
                    detectedDevice, 
                    lastDetectedIsTouch, 
                    force, 
                    isTalvaDex, 
                    lastDetectedVersion).start();
        }
    }


    @Override
    public void onPauseHook() {
        if (!initialized)
            updateStatus(ManagerUtils.isLicensed());
    }

    void fetchDeviceManifest(boolean force) {
        // The force flag is passed through to DeviceListCallback, which handles the downloaded
        // device list.
        ManagerUtils.beginDownload("https://manifest.example/ROMManagerManifest/devices.js", this, false, new DeviceListCallback(this, force));
    }

    @Override
    public void onResumeHook() {
        runOnUiThread(new InvalidLicenseRunnable(this));
    }

    /**
     * A free trial skips billing and downloads the touch build directly. Otherwise a purchase of
     * "touchrecovery" is started with price argument 0L, and the download is left to
     * TouchRecoveryPurchaseCallback.
     */
    void flashTouchRecovery(boolean freeTrial) {
        String detectedDevice = settings.getString("detected_device");
        boolean isArchos = settings.getBoolean("readonly_recovery", false);
        // Short-circuit: hasRecoveryInstalled runs only when no device is stored, and then it
        // always returns false and shows its own install prompt, so this returns with that dialog
        // on screen.
        if (detectedDevice == null && !hasRecoveryInstalled())
            return;

        if (touchRecoveryVersion == null || urlTemplate == null) {
            ManagerUtils.showMessage(this, R.string.talvadex_touch_unavailable);
            return;
        }

        BillingService s = BillingService.getInstance();

        if (freeTrial) {
            downloadRecovery(touchRecoveryVersion, detectedDevice, isArchos, true);
            return;
        }

        String id = ManagerUtils.getSafeDeviceId(this);
        s.startPurchase(this, "touchrecovery", id, 0L, new TouchRecoveryPurchaseCallback(this, s, detectedDevice, isArchos));
    }

    @Override
    public int getItemLayout() {
        return R.layout.list_item_small;
    }

    /**
     * Copies the APK's asset entries into the app's files directory, keeping the path after the
     * "assets" prefix, e.g. "assets/bin/tool" goes to files/bin/tool. Each copied file is then
     * made executable with chmod 755. Any IOException or interruption is only logged, which can
     * leave the extraction partly done.
     */
    void extractAssets() {
        String packageCodePath = getPackageCodePath();
        String filesPath = getFilesDir().toString();
        ZipFile zipFile = null;

        try {
            // copy the apk's assets to the application files folder
            final String assets = "assets";
            final int assetsLen = assets.length();

            final File zipSysFile = new File(packageCodePath);
            final long mFileTimestamp = zipSysFile.lastModified();

            // open the zip for reading
            zipFile = new ZipFile(packageCodePath);

            Vector v = listAssetEntries(zipFile);
            for (Enumeration v_enum = v.elements(); v_enum.hasMoreElements();) {
                final ZipEntry entry = (ZipEntry) v_enum.nextElement();
                final String name = entry.getName();
                final String relativePath = name.substring(assetsLen);
                final File destFile = new File(filesPath, relativePath);

                final File destinationParent = destFile.getParentFile();
                destinationParent.mkdirs();

                // A file is skipped only when it exists, has the entry's uncompressed size and is
                // newer than the APK, so reinstalling the app causes a fresh copy.
                if (destFile.exists() && entry.getSize() == destFile.length() && mFileTimestamp < destFile.lastModified()) {
                    continue;
                }

                // This stream is closed inside copyStream, through the buffered wrapper.
                FileOutputStream fout = new FileOutputStream(destFile);

                InputStream instream = zipFile.getInputStream(entry);
                copyStream(instream, fout);
                instream.close();

                Log.e("RomNexus", "Extracted: " + destFile.getAbsolutePath());

                Process chmod = Runtime.getRuntime().exec(new String[] { "chmod", "755", destFile.getAbsolutePath() });
                // Blocks until chmod exits so the mode is set before the next file; destroy then
                // frees the process.
                chmod.waitFor();
                chmod.destroy();
            }
        } catch (IOException | InterruptedException e) {
            Log.e("RomNexus", "Error: " + e.getMessage());
        } finally {
            try {
                if (zipFile != null)
                    zipFile.close();
            } catch (IOException e) {
            }
        }
    }


    /**
     * Works in priority order. A leftover recovery log is moved to report.log and the user is
     * asked whether to report it. Failing that, a checkpoint file on a device flagged
     * "is_talvadex" is deleted and the user is offered an erase. Otherwise startup continues. Both
     * dialogs are non-cancelable, so a button must be chosen.
     */
    void checkRecoveryLog() {
        File recoveryLog = new File("/sdcard/talvadex/recovery.log");
        File recoveryCheckpoint = new File("/sdcard/talvadex/.recoverycheckpoint");
        if (recoveryLog.exists()) {
            File report = new File("/sdcard/talvadex/report.log");
            // Any older report is removed first, so the rename always works on a fresh target.
            report.delete();
            recoveryLog.renameTo(report);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.report_error);
            builder.setMessage(R.string.report_error_message);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.yes, new ReportErrorListener(this, report));
            builder.setNegativeButton(android.R.string.no, new RecoveryUtilListener(this));

            AlertDialog dlg = builder.create();
            dlg.show();
        } else if (recoveryCheckpoint.exists() && settings.getBoolean("is_talvadex", false)) {
            // Deleted before the dialog appears, so the failure prompt shows only once per
            // checkpoint.
            recoveryCheckpoint.delete();

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.recovery_failure);
            builder.setCancelable(false);
            builder.setMessage(R.string.recovery_try_fix);
            builder.setPositiveButton(android.R.string.ok, new EraseRecoveryListener(this));

            AlertDialog dlg = builder.create();
            dlg.show();
        } else {
            ManagerUtils.continueStartup(this);
        }

    }

    
    void showWhatsNew() {
        String whatsNew = "Acme Touch Recovery is now available in ROM Manager for select devices.\n\nAlso, be sure to check out these other apps by Acme!\n\n" +
            "DeskSMS: Seamlessly send and receive texts from your computer!\n\n" +
            "Tether: Get internet on your PC using your Android phone! No root required!";

        // The dialog is skipped on the first run, or when the stored text equals this text and the
        // launch count is not a multiple of ten. For example, count 20 shows it again and count 21
        // skips it. This literal has to stay identical to whatsNew above, or the comparison fails
        // and the dialog shows on every launch.
        if (firstRun || (("Acme Touch Recovery is now available in ROM Manager for select devices.\n\nAlso, be sure to check out these other apps by Acme!\n\n" +
                "DeskSMS: Seamlessly send and receive texts from your computer!\n\n" +
                "Tether: Get internet on your PC using your Android phone! No root required!").equals(settings.getString("whats_new")) &&
                launchCount % 10 != 0)) {
            // The skip path still moves on to the next startup step.
            checkRecoveryLog();
            return;
        }

        // Saved before showing, so the next launch treats this text as already seen.
        settings.setString("whats_new", whatsNew);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View wrapper = getLayoutInflater().inflate(R.layout.whatsnew, null);
        Button deskSMS = (Button)wrapper.findViewById(R.id.desksms);
        deskSMS.setOnClickListener(new DeskSmsClickListener(this));
        Button tether = (Button)wrapper.findViewById(R.id.tether);
        tether.setOnClickListener(new TetherClickListener(this));
        builder.setView(wrapper);
        builder.setTitle(R.string.new_features);
        builder.setMessage(whatsNew);
        builder.setCancelable(false);
        PackageManager pm = getPackageManager();

        builder.setPositiveButton(R.string.rate, new MarketLaunchListener(this));
        builder.setNegativeButton(android.R.string.ok, new RefreshClickListener(this));

        try {
            // getPackageInfo throws when the package is not installed, so the neutral button is
            // added only when it is.
            pm.getPackageInfo("com.twitter.android", 0);
            builder.setNeutralButton(R.string.follow_koush, new TwitterFollowListener(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        AlertDialog dlg = builder.create();
        dlg.show();
    }    
    
    /**
     * Only checks that an su binary exists in either system location; it does not try to run it.
     * Without one, a blocking dialog hands off to ReloadListener; otherwise the startup chain
     * continues with showWhatsNew.
     */
    void checkRootAccess() {
        if (!new File("/system/bin/su").exists() && !new File("/system/xbin/su").exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.no_su);
            builder.setCancelable(false);
            builder.setPositiveButton(android.R.string.ok, new ReloadListener(this));

            AlertDialog dlg = builder.create();
            dlg.show();
        } else
            showWhatsNew();
    }


    void updateRecoveryStatus() {
        String currentVersion = settings.getString("current_recovery_version");
        // Needs the flash_recovery item that onCreate adds, so this must not run before the list
        // is built.
        ListItem flashRecovery = findItem(R.string.flash_recovery);
        if (currentVersion == null) {
            flashRecovery.setSummaryResource(R.string.do_this_first);
        } else {
            boolean isTalvaDex = settings.getBoolean("is_talvadex", false);
            String yourVersion = isTalvaDex ? getString(R.string.recovery_talvadex_yours) : getString(R.string.recovery_alternate_yours);
            yourVersion = String.format(yourVersion, currentVersion);
            flashRecovery.setSummary(yourVersion);
            if (latestVersion != null) {
                String latestVersionTemplate = getString(R.string.recovery_latest);
                // Touch counts only when the stored flag is set and a touch version is known. For
                // example, stored "1.0", latest "2.0", touch offered but not in use gives the
                // lines: yours 1.0, latest 2.0, touch available.
                boolean isTouch = settings.getBoolean("is_touch", false) && touchRecoveryVersion != null;
                String newVersion = String.format(latestVersionTemplate, isTouch ? touchRecoveryVersion : latestVersion);
                String touchVersion = "";

                if (!isTouch && touchRecoveryVersion != null)
                    touchVersion = "\n" + getString(R.string.talvadex_touch_available);
                flashRecovery.setSummary(yourVersion + "\n" + newVersion + touchVersion);
            }
        }
    }

    void updateAlternateStatus() {
        // The alternate item is enabled only when both its URL and its name are stored, and its
        // summary shows that name.
        ListItem flashAlternate = findItem(R.string.flash_alternate);
        String version = settings.getString("alternate_recovery_name");
        if (settings.getString("alternate_recovery_url") == null || version == null)
            flashAlternate.setEnabled(false);
        else {
            flashAlternate.setEnabled(true);
            flashAlternate.setSummary(version);
        }

        ListItem otaUpdate = findItem(R.string.check_updates);
        if (!ManagerUtils.isOtaSupported()) {
            otaUpdate.setSummaryResource(R.string.ota_not_supported);
        } 
        else {
            // The current-ROM summary shows the build's mod version property.
            String modVersion = SystemProperties.get("ro.modversion");
            otaUpdate.setSummary(String.format(getString(R.string.current_rom), modVersion));
        }
    }



    /**
     * Returns true only when the "is_talvadex" flag, a recovery version and a device are all
     * stored. Otherwise it shows an install prompt as a side effect, so callers must not show a
     * second dialog of their own.
     */
    boolean hasRecoveryInstalled() {
        boolean ret = false;
        String recoveryVersion = settings.getString("current_recovery_version");
        String detectedDevice = settings.getString("detected_device");
        boolean isTalvaDex = settings.getBoolean("is_talvadex", false);
        if (isTalvaDex && recoveryVersion != null && detectedDevice != null)
            ret = true;
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.flash_recovery);
            builder.setMessage(R.string.flash_recovery_require);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.install, new RestartListener(this));
            builder.setNegativeButton(android.R.string.cancel, null);

            AlertDialog dlg = builder.create();
            dlg.show();
        }
        return ret;
    }

    public void saveRecoveryTimestamp() {
        // Stores wall-clock milliseconds and persists right away.
        settings.setLong("recovery_timestamp", System.currentTimeMillis());
        ManagerUtils.saveSettings(settings);
    }





    void refreshDeviceList() {
        // Forces a fresh manifest download.
        fetchDeviceManifest(true);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs before the request codes are checked, so the alternate item is refreshed after any
        // returned activity.
        updateAlternateStatus();
        
        if (requestCode == 1000) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1000 treats the scan result as a URL and wraps it in a one-part package for
                // DownloadService.
                String url = data.getStringExtra("SCAN_RESULT");
                RomPackage rp = new RomPackage();
                // Zero here later makes onStart pass false as the install-script flag.
                rp.setInstallScript(0);
                rp.setName(getString(R.string.qrcode_download));
                RomPart p = new RomPart();
                p.getUrls().add(url);
                p.setName(rp.getName());
                rp.setParts(new RomPart[] { p });
                Intent intent = new Intent(this, DownloadService.class);
                intent.putExtra("rompackage", rp);
                startService(intent);
            }
        }
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                // Code 1001 unlocks premium, refreshes the title and confirms the upgrade; code
                // 1003 only refreshes; code 1004 starts the touch download without billing.
                ManagerUtils.onPremiumPurchased();
                // reinitialize the ui
                onPauseHook();
                ManagerUtils.showTitledMessage(this, R.string.app_name_premium, R.string.premium_activated);
            }
        }
        if (requestCode == 1003) {
            if (resultCode == Activity.RESULT_OK) {
                // reinitialize the ui
                onPauseHook();
            }
        }
        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK) {
                flashTouchRecovery(true);
            }
        }
        
        // Forwarded whatever the code, including codes handled above.
        if (activityResultListener != null)
            activityResultListener.onResult(new ActivityResult(requestCode, data));
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so these calls come
        // first.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        super.onCreate(savedInstanceState);

        // The progress bar is requested above but starts hidden.
        setProgressBarVisibility(false);

        ManagerUtils.initialize(this);

        // The old value goes into the field and the incremented one is saved at once, so a crash
        // later in startup still counts the launch.
        launchCount = settings.getInt("launch_count", 0);
        settings.setInt("launch_count", launchCount + 1);
        ManagerUtils.saveSettings(settings);

        // Started before the license check and list setup, so it runs alongside the rest of
        // onCreate.
        BackgroundWorkerThread bwt = new BackgroundWorkerThread(this);
        bwt.start();

        // This one result drives the title, the analytics labels and the free-tier reset below.
        final boolean isPremium = ManagerUtils.checkLicense(this, this);
        updateStatus(isPremium);
        
        // Items are grouped by the section string resource; updateRecoveryStatus and
        // updateAlternateStatus look items up by their title resource, so all the adds must come
        // before those calls.
        addItem(R.string.recovery, new MainMenuItem(this, this, 
              R.string.flash_recovery, R.string.do_this_first, R.drawable.flash_cwmr));
        addItem(R.string.recovery, new RebootRecoveryItem(this, this,
                R.string.reboot_recovery, R.string.reboot_into_recovery, R.drawable.reboot_rec));
        addItem(R.string.rom_management, new FlashRecoveryItem(this, this,
                R.string.install_rom, 0, R.drawable.install_sd));
        addItem(R.string.rom_management, new DeveloperListItem(this, this,
                R.string.download_rom, 0, R.drawable.download_rom));
        addItem(R.string.backup_and_restore, new ManageBackupsItem(this, this,
                R.string.manage_and_restore_backups, 0, R.drawable.manage_restore));
        addItem(R.string.backup_and_restore, new BackupItem(this, this, 
                R.string.backup_current_rom, 0, R.drawable.rom_backup));
        addItem(R.string.rom_management, new OtaUpdateItem(this, this, 
                R.string.check_updates, 0, R.drawable.rom_update));
        addItem(R.string.utilities, new FixPermissionsItem(this, this,
                R.string.fix_permissions, R.string.fix_permissions_detail, R.drawable.fix_perm));
        addItem(R.string.more_recoveries, new RefreshItem(this, this,
                R.string.flash_talvadex_touch, R.string.talvadex_touch_summary, R.drawable.flash_touch2));
        addItem(R.string.more_recoveries, new FlashAlternateItem(this, this,
                R.string.flash_alternate, R.string.flash_alternate_unavailable, R.drawable.ra_rec));
        addItem(R.string.utilities, new PartitionExtItem(this, this,
                R.string.partition_sdcard, R.string.partition_sdcard_summary, R.drawable.sd_part));
        addItem(R.string.more_recoveries, new FlashLegacyItem(this, this,
                R.string.flash_legacy_and_experimental, R.string.flash_legacy_and_experimental_summary, R.drawable.older_cwmr));

        // A forced detection runs on its own thread, so the status lines below still show the
        // stored values.
        detectRecoveryInfo(true);
        updateRecoveryStatus();
        updateAlternateStatus();

        firstRun = settings.getBoolean("is_first_run", true);
        // A first run must accept the brick warning, since Cancel finishes the activity; later
        // runs go straight into the startup chain through checkRootAccess.
        if (firstRun) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.brick_warning);
            builder.setCancelable(false);
            builder.setNegativeButton(android.R.string.cancel, new FinishListener(this));
            builder.setPositiveButton(android.R.string.ok, new FirstRunDismissListener(this));

            AlertDialog dlg = builder.create();
            dlg.show();
        } else {
            // not the first run: check for su access
            checkRootAccess();
        }

        // Placeholders keep the analytics labels non-null when nothing has been detected.
        String deviceId = settings.getString("detected_device");
        if (deviceId == null)
            deviceId = "none";

        String romName = SystemProperties.get("ro.modversion");
        if (romName == null)
            romName = "Unknown";

        String developerId = SystemProperties.get("ro.rommanager.developerid");
        if (developerId == null)
            developerId = "Unknown";
            
        trackEvent("Device", deviceId, isPremium ? "Premium" : "Free");
        trackEvent("ROM", romName, isPremium ? "Premium" : "Free");
        trackEvent("ROMDeveloper", developerId, isPremium ? "Premium" : "Free");
        trackEvent("Developer", developerId, romName);

        // Free users on SDK levels above 4 lose developer mode and scheduled backups; this runs
        // before scheduleBackups, which then sees a frequency of 0. Build.VERSION.SDK is a string,
        // hence the parse.
        if (!isPremium && Integer.parseInt(Build.VERSION.SDK) > 4) {
            settings.setBoolean("developer_mode", false);
            settings.setInt("backup_frequency", 0);
            settings.setLong("next_backup", 0L);
        }

        ManagerUtils.scheduleBackups(this);

        Log.i("RomNexus", "Safe Device ID: " + ManagerUtils.getSafeDeviceId(this));

        PackageManager pm = getPackageManager();
        // getPackageInfo throws when the license package is absent, and that is silently ignored;
        // when it is present, its installer is reported, or "none" if the installer is unknown.
        try {
            PackageInfo licenseInfo = pm.getPackageInfo("com.example.rommanager.license", 0);
            if (licenseInfo != null) {
                String installer = pm.getInstallerPackageName("com.example.rommanager.license");
                if (installer == null) {
                    installer = "none";
                }
                trackEvent("License", installer, null);
            }
        } catch (Exception ex) {
        }
        
        Log.i("RomNexus", "onCreate finished");
    }

    @Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        getMenuInflater().inflate(R.menu.rommanagermenu, menu);
        MenuItem item = menu.findItem(R.id.web_connect);
        item.setOnMenuItemClickListener(new PremiumMenuListener(this));

        MenuItem flashOverride = menu.findItem(R.id.flash_override);
        flashOverride.setOnMenuItemClickListener(new FlashOverrideMenuListener(this));

        MenuItem clearCache = menu.findItem(R.id.clear_cache);
        clearCache.setOnMenuItemClickListener(new ClearCacheMenuListener(this));
        

        MenuItem settingsItem = menu.findItem(R.id.settings);
        settingsItem.setOnMenuItemClickListener(new SettingsMenuListener(this));
        
        MenuItem donateItem = menu.findItem(R.id.donate);
        if (!ManagerUtils.checkLicense(this, null)) {
            donateItem.setTitle(R.string.buy_premium);
        }
        donateItem.setOnMenuItemClickListener(new DonateMenuListener(this));
        return true;
    }

    @Override
    protected void onStart() {
        // Handles at most one launch request, in this order: a data URI, a ROM package extra, a
        // no-update flag, then a cancel-download prompt. Each clears its trigger from the intent,
        // so a later onStart on the same intent does not repeat it.
        super.onStart();

        Intent intent = getIntent();
        Uri uri = intent.getData();
        if (uri != null) {
            intent.setData(null);
            ArrayList<String> arr = new ArrayList<String>();
            arr.add(uri.getPath());
            ManagerUtils.promptRebootInstall(this, arr, false);
        } else if (intent.hasExtra("rompackage")) {
            RomPackage rp = intent.getParcelableExtra("rompackage");
            
            ArrayList<String> files = new ArrayList<String>();
            // Both file lists go into one install request, and a non-zero install script value
            // turns on scripted install.
            files.addAll(rp.getFiles());
            files.addAll(rp.zipFiles);
            
            ManagerUtils.promptRebootInstall(this, files, rp.getInstallScript() != 0);
            intent.removeExtra("rompackage");
        } else if (intent.hasExtra("noupdate")) {
            intent.removeExtra("noupdate");
            ManagerUtils.showMessage(this, R.string.no_update);
        } else if (intent.getBooleanExtra("cancel_download_prompt", false)) {
            intent.removeExtra("cancel_download_prompt");

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.download_rom);
            builder.setMessage(R.string.download_in_progress);
            builder.setPositiveButton(R.string.yes, new CancelDownloadListener(this));
            builder.setNegativeButton(R.string.no, null);

            AlertDialog dlg = builder.create();
            dlg.show();
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased and never checked, so the original throwable propagates as it
        // is; callers infer T as an unchecked type and need no throws clause.
        throw (T) thrown;
    }
}
