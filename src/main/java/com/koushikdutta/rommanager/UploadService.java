/*
 * Background service that sends backup archives to the remote backup endpoint. Each onStart posts
 * a StartUploadTask to a Handler created with the service. startNextTask picks the next job: an
 * existing upload.tgz goes to an UploadThread; otherwise queued files in the cloud directory go to
 * a CloudUploadThread with the archive path; with nothing left the service stops itself. upload()
 * streams the archive as the HTTP body to a path built from account and device.
 */
package com.koushikdutta.rommanager;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UploadService extends Service
{
    Prefs prefs;
    final String TAG = "UploadService";

    public UploadService()
    {
    }

    boolean running = false;
    Thread uploadThread = null;
    String detectedDevice;
    
    Handler handler = new Handler();
    
    public void upload() throws IOException
    {
        File file = new File(String.format("%s/upload.tgz", "/sdcard/talvadex/tar"));
        String detectedDevice = prefs.getString("detected_device");
        // Account and device are URI-encoded so spaces or slashes cannot break the path, e.g.
        // account "a b" becomes "a%20b".
        URL url = new URL(String.format("%s/backup/%s/%s",
                "https://backup.example",
                Uri.encode(prefs.getString("account")),
                Uri.encode(detectedDevice)));
        
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        con.setDoOutput(true);
        con.setDoInput(true);
        // Chunked mode sends the body in 65536-byte pieces, so the content length is not needed up
        // front and the whole file is not buffered.
        con.setChunkedStreamingMode(64 * 1024);
        con.setRequestProperty("Content-Type", "application/binary");
        con.setRequestProperty("registration_id", prefs.getString("registration_id"));
        con.setRequestProperty("Connection", "Keep-Alive");
        
        FileInputStream fin = new FileInputStream(file);
        try {
            OutputStream out = con.getOutputStream();
            FileUtils.copyStream(fin, out);
            out.close();

            // The body stream is closed before the response is read, since reading the response
            // completes the request.
            InputStream input = con.getInputStream();
            String result = FileUtils.readToEnd(input);
            input.close();

            System.out.println(result);
        }
        finally {
            fin.close();
            con.disconnect();
        }
    }
    
    // Uploads a pending archive if present, otherwise packs the next queued cloud backup, or stops the service.
    void startNextTask()
    {
        try
        {
            File file = new File(String.format("%s/upload.tgz", "/sdcard/talvadex/tar"));
            if (file.exists())
            {
                new UploadThread(this).start();
            }
            else
            {
                File[] files = new File("/sdcard/talvadex/cloud").listFiles(new CloudFileFilter(this));
                // listFiles returns null when the directory is missing or unreadable, hence the
                // null check.
                if (files != null && files.length != 0)
                {
                    new CloudUploadThread(this, files, file).start();
                }
                else
                {
                    stopSelf();
                }
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    NotificationManager notificationManager;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // onCreate runs before onStart, so prefs is set before any StartUploadTask is posted.
        prefs = Prefs.getInstance(this);
        this.detectedDevice = prefs.getString("detected_device");
        this.notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
    }
    
    @Override
    public void onStart(Intent intent, int startId)
    {
        super.onStart(intent, startId);
        
        handler.post(new StartUploadTask(this));
   }
}
