/*
 * Runs one ROM download for DownloadService off the main thread. When the package asks for deltas,
 * useDeltas first swaps part URLs for delta URLs. Then download either reuses a cached file for
 * each part or streams the first URL that works into the cache, and the paths are added to the
 * package's file list in part order. Progress and failure share one notification id, and
 * cancelled, set from another thread, is checked between reads.
 */
package com.koushikdutta.rommanager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;

import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads each part of a ROM package, trying its URLs in turn, with its progress in a
 * notification that leads to the cancel prompt; then hands the package to RomManager, which
 * offers the install.
 */
class RomDownloadThread extends Thread {
    /**
     * One id for both progress and failure notices, so each update replaces the last.
     */
    static final int NOTIFICATION = 4242;
    final DownloadService service;
    private final RomPackage romPackage;
    /**
     * volatile, so a flag set from another thread is seen by the read loop.
     */
    volatile boolean cancelled = false;

    RomDownloadThread(DownloadService service, RomPackage romPackage) {
        this.service = service;
        this.romPackage = romPackage;
    }

    void notify(String title, int percent) {
        Intent prompt = new Intent(service, RomManager.class);
        prompt.putExtra("cancel_download_prompt", true);
        prompt.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A negative percent shows an indeterminate bar, and the notice stays ongoing until it
        // reaches 100.
        Notification notification = new Notification.Builder(service)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setProgress(100, percent, percent < 0)
            .setOngoing(percent < 100)
            .setContentIntent(PendingIntent.getActivity(service, 0, prompt, PendingIntent.FLAG_IMMUTABLE))
            .getNotification();
        service.notificationManager.notify(NOTIFICATION, notification);
    }

    /** With deltas, a part whose delta the delta service knows downloads that instead. */
    void useDeltas() throws Exception {
        JSONArray zips = new JSONObject(FileUtils.download(DownloadService.deltaUrl(romPackage, true))).getJSONArray("zips");
        RomPart[] parts = romPackage.getParts();
        // Delta entries line up with parts by index. A null entry keeps that part's own URLs, and
        // extra entries are ignored.
        for (int i = 0; i < parts.length && i < zips.length(); i++) {
            JSONObject zip = zips.optJSONObject(i);
            if (zip != null) {
                parts[i].getUrls().clear();
                parts[i].getUrls().add(zip.getString("url"));
            }
        }
    }

    File download(RomPart part) throws IOException {
        IOException failure = new FileNotFoundException(part.getName());
        for (String url: part.getUrls()) {
            File file = Helper.computeFilePath(new URL(url));
            // Only completed downloads are renamed to this path, so an existing file is taken as
            // finished and no request is made.
            if (file.exists())
                return file;
            InputStream in = null;
            FileOutputStream out = null;
            // Bytes go to a .tmp file first, so a broken transfer never appears at the cached
            // path.
            File temp = new File(file + ".tmp");
            try {
                URLConnection connection = new URL(url).openConnection();
                if (!Helper.isBlankOrNull(part.getReferer()))
                    connection.setRequestProperty("Referer", part.getReferer());
                in = Helper.openResponseStream(connection);
                int length = connection.getContentLength();
                file.getParentFile().mkdirs();
                out = new FileOutputStream(temp);
                byte[] buffer = new byte[65536];
                int total = 0;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    if (cancelled)
                        throw new IOException("cancelled");
                    out.write(buffer, 0, count);
                    total += count;
                    // Multiplying in long avoids int overflow past 21,474,836 bytes; 50 MB of 200
                    // MB gives 25. An unknown length of -1 gives an indeterminate bar.
                    notify(part.getName(), length > 0 ? (int) (total * 100L / length) : -1);
                }
                out.close();
                in.close();
                temp.renameTo(file);
                return file;
            }
            catch (IOException ex) {
                failure = ex;
                // A cancel ends the search. Other failures move on to the next URL, keeping the
                // latest error.
                if (cancelled)
                    break;
            }
            finally {
                // a cancelled or failed part leaves no open streams and no partial file
                try {
                    if (out != null)
                        out.close();
                    if (in != null)
                        in.close();
                }
                catch (IOException ex) {
                }
                // After a successful rename the temp file is already gone, so this only removes
                // leftovers.
                temp.delete();
            }
        }
        // With no URLs, this is the FileNotFoundException naming the part.
        throw failure;
    }

    @Override
    public void run() {
        try {
            if (romPackage.getUseDeltas())
                useDeltas();
            for (RomPart part: romPackage.getParts())
                romPackage.getFiles().add(download(part).getAbsolutePath());
            service.notificationManager.cancel(NOTIFICATION);
            Intent install = new Intent(service, RomManager.class);
            install.putExtra("rompackage", romPackage);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            service.startActivity(install);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A cancel has already cleared the notifications, so only a real failure posts the
            // notice.
            service.notificationManager.cancel(NOTIFICATION);
            // a plain notice the user can dismiss: no bar and no cancel prompt
            if (!cancelled)
                service.notificationManager.notify(NOTIFICATION, new Notification.Builder(service)
                    .setSmallIcon(R.drawable.icon)
                    .setContentTitle(service.getString(R.string.no_connection))
                    .getNotification());
        }
        // Cleared only if it is still this thread, so a newer download's reference survives.
        if (service.downloadThread == this)
            service.downloadThread = null;
        service.stopService();
    }
}
