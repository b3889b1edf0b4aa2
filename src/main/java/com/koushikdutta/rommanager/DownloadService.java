/*
 * Background service that downloads a given ROM package, cancels the running download, or checks
 * for an update to the installed ROM, chosen in onStartCommand by the intent's extras. An update
 * check reads the manifest and finds the entry whose modversion matches the device property. It
 * then picks the visible entry with the same product and detected device and the highest
 * incremental number above it. A new package request cancels and joins the previous download
 * thread before starting its own. Delta lookups are static and use the shared AsyncHttpClient.
 */
package com.koushikdutta.rommanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemProperties;
import android.util.Log;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService extends Service {
    
    final String tag = "DownloadService";

    String detectedDevice;
    SettingsDb settings;

    /**
     * Returns the first rom whose modversion equals toFind, or null. A malformed entry is logged
     * and skipped rather than ending the search.
     */
    private JSONObject findRomByVersion(JSONObject products, String toFind) throws JSONException {
        JSONArray roms = products.getJSONArray("roms");
        for (int i = 0; i < roms.length(); i++) {
            try {
                JSONObject rom = roms.getJSONObject(i);
                String romModVersion = rom.optString("modversion");
                if (romModVersion != null && romModVersion.equals(toFind)) {
                    return rom;
                }
            }
            catch (Exception e) {
                Log.e(tag, e.getLocalizedMessage(), e);
            }
        }
        return null;
    }

    /**
     * modSequence is raised to each better match, so the result has the highest incremental
     * strictly above the start. For example, with a start of 5 and candidates 7, 6 and 9, the rom
     * with 9 wins. Entries with visible false, another product or another device are skipped, and
     * an equal incremental keeps the earlier entry.
     */
    private JSONObject findNewerRom(JSONObject products, String lineage, int modSequence) throws JSONException {
        JSONArray roms = products.getJSONArray("roms");
        JSONObject result = null;
        for (int i = 0; i < roms.length(); i++) {
            try {
                JSONObject rom = roms.getJSONObject(i);
                if (rom.optBoolean("visible", true) == false)
                    continue;
                
                String romLineage = rom.optString("product");
                if (romLineage == null || !romLineage.equals(lineage))
                    continue;

                String deviceMatch = rom.optString("device");
                if (deviceMatch == null || !deviceMatch.equals(detectedDevice))
                    continue;

                int romModSequence = rom.getInt("incremental");
                if (romModSequence > modSequence) {
                    modSequence = romModSequence;
                    result = rom;
                }
            }
            catch (Exception e) {
                Log.e(tag, e.getLocalizedMessage(), e);
            }
        }
        return result;
    }
    
    final void stopService() {
        // Posted to the handler rather than stopping directly, so the idle check runs on the
        // handler's thread after the current work.
        handler.post(new StopServiceIfIdleRunnable(this));
    }
    
    private void startDownload(Intent intent) {
        RomPackage romPackage = intent.getParcelableExtra("rompackage");
        notificationManager.cancelAll();
        downloading = true;
        if (downloadThread != null) {
            // the new download replaces the running one, as a cancel does, so the join is short
            ((RomDownloadThread) downloadThread).cancelled = true;
            try
            {
                downloadThread.join();
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        downloading = false;
        // The new package gets its own thread, which becomes the one later cancels act on.
        downloadThread = new RomDownloadThread(this, romPackage);
        downloadThread.start();
    }
    
    /**
     * Downloads the manifest once and parses it twice, so findNewerRom searches a fresh object.
     * Returns null when the installed version is not listed, has no product, or has no newer
     * visible build for this device.
     */
    final JSONObject findUpdate(JSONObject updateJson, String modversion) throws IOException, JSONException {
        String currentManifest = FileUtils.download(updateJson.getString("manifest"));
        JSONObject currentRom = new JSONObject(currentManifest);
        currentRom = findRomByVersion(currentRom, modversion);
        if (currentRom != null) {
            String lineage = currentRom.optString("product");
            if (lineage != null) {
                int modSequence = currentRom.getInt("incremental");
                JSONObject rom = findNewerRom(new JSONObject(currentManifest), lineage, modSequence);
                if (rom != null)
                    return rom;
            }
        }
        return null;
    }

    private void checkAndDownload(Intent intent) {
        String modVersion = SystemProperties.get("ro.modversion");
        String developerId = SystemProperties.get("ro.rommanager.developerid");
        // An update check needs a passing license, both system properties and a detected device.
        // Otherwise the service queues its idle stop.
        if (RomUtils.checkLicense(this, null) && modVersion != null && developerId != null && detectedDevice != null) {
            new UpdateCheckThread(this, developerId, modVersion, intent).start();
        }
        else {
            stopService();
        }
    }
    
    /** Where the delta service tells, for each part of the package, the delta zip it has or null. */
    static String deltaUrl(RomPackage romPackage, boolean fromInstalledRom) {
        // Adds the installed modversion only when fromInstalledRom is set, then one url parameter
        // per part holding that part's first URL, or an empty value for a part with none. For two
        // parts this gives "...modversion=V&url=A&url=B", in part order.
        StringBuilder url = new StringBuilder("https://developer.rommaker.example/api/delta?modversion=");
        if (fromInstalledRom)
            url.append(Uri.encode(SystemProperties.get("ro.modversion")));
        for (RomPart part: romPackage.getParts())
            url.append("&url=").append(Uri.encode(part.getUrls().isEmpty() ? "" : part.getUrls().get(0)));
        return url.toString();
    }

    public static void checkDeltas(RomPackage romPackage, boolean fromInstalledRom, AsyncHttpClient.JSONObjectCallback callback) {
        AsyncHttpClient.getDefaultInstance().get(deltaUrl(romPackage, fromInstalledRom), callback);
    }

    Thread downloadThread = null;
    boolean downloading = false;
    
    /**
     * Created during field initialization, so it is bound to the thread that constructs the
     * service, and posted runnables run there.
     */
    Handler handler = new Handler();

    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        settings = SettingsDb.getInstance(this);
        RomUtils.syncRecoverySettings(settings);
        // Read once at creation, and findNewerRom matches manifest device entries against this
        // value.
        detectedDevice = settings.getString("detected_device");
        notificationManager = (NotificationManager)getSystemService(Service.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent goes to the default handling.
        if (intent == null)
            return super.onStartCommand(intent, flags, startId);
        // A rompackage extra takes priority over cancel_download, and an intent with neither
        // starts an update check.
        if (intent.hasExtra("rompackage"))
            startDownload(intent);
        else if (intent.getBooleanExtra("cancel_download", false))
            handler.post(new CancelDownloadRunnable(this));
        else
            checkAndDownload(intent);
        
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // can deliver a null intent.
        return START_STICKY;
    }
}
