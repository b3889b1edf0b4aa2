/*
 * Background service that serves a small web site on port 4000 for downloading backups. onCreate
 * starts the server and posts an ongoing notification that reopens NandroidServerActivity. It
 * registers the index and premium pages, rendered into one shared layout, and a JSON list of
 * backups from NandroidHelper.getBackups. It also registers a zip route that streams one backup as
 * a flashable zip, built on the fly from a root shell script's output, and static files from the
 * site asset folder. onDestroy removes the notification and stops the servers.
 */
package com.koushikdutta.rommanager.nandroid;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.Util;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.NakedService;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.FileUtils;
import com.koushikdutta.rommanager.recovery.BaseRecoveryScriptBuilder;
import com.koushikdutta.su.SuRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.Assert;

import org.json.JSONArray;
import org.json.JSONObject;

public class NandroidWebServer extends NakedService {
    AsyncHttpServer mServer = new AsyncHttpServer();
    
    /**
     * Reads as many bytes as input.available() reports, closes the stream, and decodes the bytes
     * with the platform charset.
     */
    static String readFully(InputStream input) throws IOException {
        byte[] buffer = new byte[input.available()];
        DataInputStream dinput = new DataInputStream(input);
        dinput.readFully(buffer);
        dinput.close();
        return new String(buffer);
    }

    // a backup is a single entry directly inside the backup folder
    private static boolean isBackupName(String name) {
        return name != null && name.length() > 0 && !".".equals(name) && !"..".equals(name)
                && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && name.indexOf('\0') < 0;
    }

    /**
     * Loaded on the first page request and reused after that. A read failure answers "internal
     * error" and leaves it null, so the next request tries again.
     */
    private String mLayout;
    /**
     * Registers a GET route whose page is layout.html used as a format string, with the view name
     * filling its %s, for example "index" for the root page.
     */
    private void view(String regex, final String view) {
        mServer.get(regex, new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                try {
                    if (mLayout == null)
                        mLayout = readFully(AsyncHttpServer.getAssetStream(NandroidWebServer.this, "site/layout.html").second);
                }
                catch (IOException e) {
                    response.send("internal error");
                    return;
                }
                response.send(String.format(mLayout, view));
            }
        });
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        mServer.listen(4000);
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The notification is ongoing so it stays while the server runs. Tapping it reopens the
        // control screen, which needs FLAG_ACTIVITY_NEW_TASK because it is launched from a
        // service.
        Notification notification = new Notification(R.drawable.icon, getString(R.string.download_backups_running), 0);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        
        Intent intent = new Intent();
        intent.setClass(NandroidWebServer.this, NandroidServerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent contentIntent = PendingIntent.getActivity(NandroidWebServer.this, 0,
            intent, 0);
        notification = Notification.Builder.recoverBuilder(this, notification).setContentTitle(getString(R.string.download_backups_running)).setContentIntent(contentIntent).build();
        notificationManager.notify(BACKUP_SERVER_NOTIFICATION, notification);

        view("/", "index");
        view("/premium", "premium");

        // Group 1 of the route regex is the backup name, so /api/backup/my_rom.zip gives my_rom.
        // Non-premium users are redirected to /premium, and names that fail isBackupName get a
        // 404.
        mServer.get("/api/backup/(.*).zip", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, final AsyncHttpServerResponse response) {
                if (!Helper.getIsPremiumNoRefresh()) {
                    response.redirect("/premium");
                    return;
                }
                final String backup = request.getMatcher().group(1);
                if (!isBackupName(backup)) {
                    response.responseCode(404);
                    response.end();
                    return;
                }
                response.responseCode(200);
                response.setContentType("application/zip");

                try {
                    SuRunner runner = new SuRunner();
                    // The files directory goes first on PATH so the script finds the tools kept
                    // there before any system copies.
                    runner.setEnvironment("PATH", getFilesDir().getAbsolutePath() + ":$PATH");
                    // the backup name comes from the request, so quote it for the shell
                    String quotedBackup = "'" + backup.replace("'", "'\\''") + "'";
                    // zipbackup.sh gets the backup folder and the quoted name as its two
                    // arguments, and its standard output becomes the body of the backup.tar entry.
                    runner.addCommand(String.format("%s %s %s", getFileStreamPath("zipbackup.sh"), NandroidHelper.getBackupPath(NandroidWebServer.this), quotedBackup));
                    final Process process = runner.runSuCommand(NandroidWebServer.this);

                    // wraps the tar output of the script into a flashable zip on the fly
                    FilterInputStream fin = new FilterInputStream(process.getInputStream()) {
                        @Override
                        public int read() throws IOException {
                            byte[] b = new byte[1];
                            int ret = read(b);
                            if (ret == -1)
                                return -1;
                            return b[0] & 0xff;
                        }
                        
                        @Override
                        public int read(byte[] b) throws IOException {
                            return read(b, 0, b.length);
                        }
                        
                        // byteOut collects whatever zipOut emits; read serves from a snapshot of
                        // it and empties it once that snapshot is fully handed out.
                        ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
                        ZipOutputStream zipOut = new ZipOutputStream(byteOut);
                        {
                            InputStream updateBinary = AsyncHttpServer.getAssetStream(NandroidWebServer.this, "nandroid/update-binary").second;
                            zipOut.putNextEntry(new ZipEntry("META-INF/com/google/android/update-binary"));
                            FileUtils.copyStream(updateBinary, zipOut);
                            updateBinary.close();
                            zipOut.closeEntry();
                            
                            InputStream unzip = AsyncHttpServer.getAssetStream(NandroidWebServer.this, "nandroid/unzip").second;
                            zipOut.putNextEntry(new ZipEntry("unzip"));
                            FileUtils.copyStream(unzip, zipOut);
                            unzip.close();
                            zipOut.closeEntry();
                            
                            InputStream updaterScript = AsyncHttpServer.getAssetStream(NandroidWebServer.this, "nandroid/updater-script").second;
                            zipOut.putNextEntry(new ZipEntry("META-INF/com/google/android/updater-script"));
                            final String scriptText = FileUtils.readToEnd(updaterScript).replace("__BACKUP_NAME__", backup);
                            zipOut.write(scriptText.getBytes());
                            updaterScript.close();
                            zipOut.closeEntry();
                            
                            InputStream extract = AsyncHttpServer.getAssetStream(NandroidWebServer.this, "nandroid/extract").second;
                            zipOut.putNextEntry(new ZipEntry("extract"));
                            final String extractscriptText = FileUtils.readToEnd(extract).replace("__BACKUP_NAME__", backup);
                            zipOut.write(extractscriptText.getBytes());
                            extract.close();
                            zipOut.closeEntry();

                            InputStream extendedCommandStream = AsyncHttpServer.getAssetStream(NandroidWebServer.this, "nandroid/extendedcommand").second;
                            zipOut.putNextEntry(new ZipEntry("extendedcommand"));
                            String extendedcommand = FileUtils.readToEnd(extendedCommandStream).replace("__BACKUP_NAME__", backup);
                            zipOut.write(extendedcommand.getBytes());
                            extendedCommandStream.close();
                            zipOut.closeEntry();
                            
                            zipOut.putNextEntry(new ZipEntry(".salted_hash"));
                            zipOut.write((BaseRecoveryScriptBuilder.saltedHash(extendedcommand) + "\n").getBytes());
                            zipOut.closeEntry();

                            zipOut.putNextEntry(new ZipEntry("backup.tar"));
                        }
                        
                        // done marks the end of the script output, buf is the snapshot being
                        // served, and index is the next byte to hand out from it.
                        boolean done;
                        byte[] buf;
                        int index;

                        @Override
                        public int read(byte[] b, int off, int len)
                                throws IOException {
                            Assert.assertTrue(len <= b.length);
                            // A fully served snapshot is dropped and byteOut emptied, so the next
                            // snapshot holds only new bytes.
                            if (buf != null && index == buf.length) {
                                byteOut.reset();
                                buf = null;
                                index = 0;
                            }

                            if (buf == null) {
                                byte[] data = new byte[8192];
                                // Compressed output can lag behind the input, so 8192-byte chunks
                                // keep going into the zip until byteOut has bytes to serve or the
                                // script ends. At the end, closing the entry and the zip writes
                                // the remaining data and the zip directory into byteOut.
                                while (byteOut.size() == 0 && !done) {
                                    int read = in.read(data);
                                    if (read == -1) {
                                        done = true;
                                        zipOut.closeEntry();
                                        zipOut.close();
                                        break;
                                    }
                                    zipOut.write(data, 0, read);
                                }
                                if (byteOut.size() > 0) {
                                    buf = byteOut.toByteArray();
                                    // With a fresh snapshot the call recurses once to reach the
                                    // copy path below. -1 is returned only after the script has
                                    // ended and nothing is left.
                                    return read(b, off, len);
                                }
                                return -1;
                            }
                            
                            // Copies at most len bytes, so a 10000-byte snapshot read with len
                            // 8192 gives 8192 bytes now and 1808 on the next call.
                            int toRead = Math.min(len, buf.length - index);
                            System.arraycopy(buf, index, b, off, toRead);
                            index += toRead;
                            return toRead;
                        }
                    };
                    // When pumping ends, normally or with an error, the root process is destroyed
                    // and the response is closed.
                    Util.pump(fin, response, new CompletedCallback() {
                        @Override
                        public void onCompleted(Exception ex) {
                            if (ex != null)
                                ex.printStackTrace();
                            process.destroy();
                            response.end();
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    // Failures while setting up the script or the zip stream answer 500.
                    response.responseCode(500);
                    response.end();
                }
            }
        });
        
        // Answers {"backup":[...]} with each entry's name and, when its time parsed, its date in
        // milliseconds since the epoch. Any failure answers an empty JSON object.
        mServer.get("/api/backup", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                try {
                    ArrayList<Backup> backups = NandroidHelper.getBackups(NandroidWebServer.this);
                    System.out.println(backups);
                    JSONObject ret = new JSONObject();
                    JSONArray arr = new JSONArray();
                    ret.put("backup", arr);
                    for (Backup backup: backups) {
                        JSONObject backupJson = new JSONObject();
                        backupJson.put("name", backup.name);
                        if (backup.date != null)
                            backupJson.put("date", backup.date.getTime());
                        arr.put(backupJson);
                    }
                    response.send(ret);
                }
                catch (Exception e) {
                    response.send(new JSONObject());
                }
            }
        });

        // Serves any other path from the site asset folder.
        mServer.directory(this, "/.*?", "site/");
    }
 
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed, which brings the
        // server back up.
        return Service.START_STICKY;
    }

    /**
     * Shared by notify in onCreate and cancel in onDestroy so that they act on the same
     * notification.
     */
    private static final int BACKUP_SERVER_NOTIFICATION = 55555;

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(BACKUP_SERVER_NOTIFICATION);
        mServer.stop();
        // Stops the shared default AsyncServer as well as this HTTP server.
        AsyncServer.getDefault().stop();
    }
}
