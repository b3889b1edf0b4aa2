/*
 * Downloads a list of URLs one after another on a background thread. Each step is reported back
 * through a Handler as a small Runnable, so the progress bar and the listener are only touched on
 * the handler's thread. For each URL it picks a target file and reuses it if caching is on and the
 * file exists. Otherwise it streams the body into a .tmp sibling and renames that over the target
 * when done. Progress for the whole batch is split into equal slices, one per URL. Each attempt
 * posts a hide-progress step from its finally block, including cache hits and cancellation.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.os.Handler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;

class DownloadThread extends Thread {
        private final String[] urls;
        private final Handler handler;
        private final String destination;
        private final boolean useCache;
        private final boolean sendRegistrationId;
        private final Activity activity;
        private final DownloadProgressCallback listener;

        DownloadThread(String[] urls, Handler handler, String destination, boolean useCache, boolean sendRegistrationId, Activity activity, DownloadProgressCallback listener) {
            this.urls = urls;
            this.handler = handler;
            this.destination = destination;
            this.useCache = useCache;
            this.sendRegistrationId = sendRegistrationId;
            this.activity = activity;
            this.listener = listener;
        }
        @Override
        public void run() {
            // Each URL owns an equal integer slice of 0–100. With 3 URLs the slice is 33, so the
            // last one ends at 99, not 100. urls must be non-empty, since an empty array throws
            // ArithmeticException here.
            int increment = 100 / urls.length;
            for (int i = 0; i < urls.length; i++) {
                String fileUrl = urls[i];
                DataInputStream dis = null;
                FileOutputStream fos = null;
                File file = null;
                try {
                    int startPercent = i * increment;
                    int endPercent = startPercent + increment;
                    URL url = new URL(fileUrl);
                    // How the target is chosen: an explicit destination wins. If caching is off,
                    // the file gets a name from the URL's hash in a fixed download folder.
                    // Otherwise RomUtils picks the cache location for the URL.
                    if (destination != null) {
                        file = new File(destination);
                    } else if (!useCache) {
                        file = new File("/sdcard/talvadex/download/" + url.hashCode());
                    } else {
                        file = RomUtils.getDownloadFile(url);
                    }

                    // A cached file counts as done without any network call. The continue still
                    // runs the finally block, so hide-progress is posted as well.
                    if (file.exists() && useCache) {
                        handler.post(new DownloadCompleteRunnable(this, listener, file));
                        continue;
                    }
                    
                    // Removes any stale file at the target before downloading; the new data is
                    // written to a .tmp file first.
                    RomUtils.deleteRecursive(file);
                    
                    handler.post(new ShowProgressRunnable(this, activity, startPercent));

                    /*
                     * Define InputStreams to read from the URLConnection.
                     */
                    URLConnection urlConn = url.openConnection();
                    urlConn.setRequestProperty("Cache-Control", "max-age=30");
                    // The stored registration id is sent as a request header only when the caller
                    // asks for it.
                    if (sendRegistrationId)
                        urlConn.setRequestProperty("registration_id", Settings.getInstance(activity).getString("registration_id"));
                    dis = new DataInputStream(RomUtils.openResponseStream(urlConn));

                    // getContentLength returns -1 when the server sends no length, and the posted
                    // runnable then makes the progress bar indeterminate.
                    int max = urlConn.getContentLength();
                    handler.post(new IndeterminateProgressRunnable(this, activity, max, fileUrl));

                    /*
                     * Read the file to disk.
                     */
                    File temp = new File(file.toString() + ".tmp");
                    file.getParentFile().mkdirs();
                    fos = new FileOutputStream(temp);

                    int total = 0;
                    int lastTotal = 0;
                    int count;
                    byte[] buffer = new byte[200000];
                    while ((count = dis.read(buffer)) != -1) {
                        total += count;
                        // current is on the 0–10000 scale that Activity.setProgress uses: the
                        // slice start plus the fraction read times the slice width, all times 100.
                        // Example: with 2 URLs the slice is 50, and the second URL half read gives
                        // (0.5 × 50 + 50) × 100 = 7500.
                        int current = (int) ((total / (double) max * (endPercent - startPercent) + startPercent) * 100);
                        // Updates are throttled to one per 50,000 bytes read and skipped when the
                        // length is unknown. Cancellation is checked only here; returning leaves
                        // the finally block to close the streams and delete the .tmp file.
                        if (max != -1 && total > 50000 + lastTotal) {
                            if (listener != null && listener.isCancelled()) {
                                return;
                            }
                            handler.post(new UpdateProgressRunnable(this, activity, current));
                            lastTotal = total;
                        }

                        fos.write(buffer, 0, count);
                    }

                    fos.close();
                    dis.close();
                    // The target name only receives the data once both streams are closed and the
                    // download is complete.
                    temp.renameTo(file);

                    handler.post(new DownloadCompleteRunnable(this, listener, file));
                } catch (Exception ex) {
                    ex.printStackTrace();
                    
                    handler.post(new DownloadErrorRunnable(this, listener));
                } finally {
                    handler.post(new HideProgressRunnable(this, activity, fileUrl));
                    // a cancelled or failed download leaves no open streams and no partial file
                    try {
                        if (fos != null)
                            fos.close();
                        if (dis != null)
                            dis.close();
                    } catch (Exception e) {
                    }
                    // After a successful rename the .tmp no longer exists, so this delete only
                    // removes leftovers from cancelled or failed downloads.
                    if (file != null)
                        new File(file.toString() + ".tmp").delete();
                }
            }
        }
    }
