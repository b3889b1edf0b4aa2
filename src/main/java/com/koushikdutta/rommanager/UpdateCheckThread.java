/*
 * Background thread of the download service: it fetches the manifests list, takes the entry whose
 * id matches the developer id and asks the service for a ROM newer than the installed version. A
 * match becomes a ROM list intent carrying that ROM and its downloaded manifest. Interactive
 * checks open the result directly, or a no-update screen when nothing was found. Background checks
 * only notify when there is an update. Every path ends by stopping the service.
 */
package com.koushikdutta.rommanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks in the developer's manifest for a newer build of the installed ROM. Found, it opens the
 * ROM list's update prompt, or, when no one asked, notifies of it; not found, an asking user is
 * told there is none.
 */
class UpdateCheckThread extends Thread {
    final DownloadService service;
    private final String developerId;
    private final String modVersion;
    private final boolean interactive;

    UpdateCheckThread(DownloadService service, String developerId, String modVersion, Intent intent) {
        this.service = service;
        this.developerId = developerId;
        this.modVersion = modVersion;
        // Read once here; it decides between opening a screen and posting a notification.
        this.interactive = intent.getBooleanExtra("interactive", false);
    }

    @Override
    public void run() {
        Intent show = null;
        try {
            JSONArray manifests = new JSONObject(FileUtils.download(Helper.getManifestsUrl(service))).getJSONArray("manifests");
            // The loop stops as soon as an intent is built, so the first matching developer with
            // an update wins.
            for (int i = 0; i < manifests.length() && show == null; i++) {
                JSONObject developer = manifests.getJSONObject(i);
                if (!developerId.equals(developer.optString("id")))
                    continue;
                JSONObject rom = service.findUpdate(developer, modVersion);
                if (rom == null)
                    continue;
                show = new Intent(service, RomList.class);
                show.putExtra("rom", rom.toString());
                show.putExtra("manifest", FileUtils.download(developer.getString("manifest")));
                show.putExtra("manifest_url", developer.getString("manifest"));
                show.putExtra("name", developer.optString("developer"));
                show.putExtra("free", developer.optBoolean("free"));
            }
        }
        catch (Exception ex) {
            // A fetch or parse failure is only logged; the code below then runs with whatever show
            // holds.
            Log.e(service.tag, "Update check failed", ex);
        }
        if (show == null && interactive) {
            show = new Intent(service, RomManager.class);
            show.putExtra("noupdate", true);
        }
        if (show != null) {
            show.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The no-update intent has no rom extra and exists only when interactive, so only a
            // found update from a background check is notified.
            if (interactive || !show.hasExtra("rom")) {
                service.startActivity(show);
            }
            else {
                Notification notification = new Notification.Builder(service)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(service.getString(R.string.update_available))
                    .setContentIntent(PendingIntent.getActivity(service, 0, show, PendingIntent.FLAG_IMMUTABLE))
                    .setAutoCancel(true)
                    .getNotification();
                // Uses the id after the download notification so it does not replace that
                // notification.
                service.notificationManager.notify(RomDownloadThread.NOTIFICATION + 1, notification);
            }
        }
        service.stopService();
    }
}
