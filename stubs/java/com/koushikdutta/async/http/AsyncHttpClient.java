/*
 * Responses here carry no status code or headers, because AsyncHttpResponse is an empty class,
 * whereas the library's response exposes both.
 */
package com.koushikdutta.async.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the maker's asynchronous HTTP client, over HttpURLConnection: each request runs on
 * a background thread and its callback hears the result, or the error, on the main thread.
 */
public class AsyncHttpClient {
    public static abstract class JSONObjectCallback {
        public abstract void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result);
    }

    public static abstract class StringCallback {
        public abstract void onCompleted(Exception e, AsyncHttpResponse source, String result);
    }

    public static abstract class FileCallback {
        public abstract void onCompleted(Exception e, AsyncHttpResponse source, File result);

        public void onProgress(AsyncHttpResponse response, int downloaded, int total) {
        }
    }

    static final AsyncHttpClient instance = new AsyncHttpClient();
    final ExecutorService executor = Executors.newCachedThreadPool();
    final Handler handler = new Handler(Looper.getMainLooper());

    public static AsyncHttpClient getDefaultInstance() {
        return instance;
    }

    /** Sends the request and copies its body to out; a status of 400 and up throws. */
    AsyncHttpResponse request(String url, String method, Map<String, String> headers, OutputStream out, FileCallback progress) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Map.Entry<String, String> header: headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        final AsyncHttpResponse response = new AsyncHttpResponse();
        final int total = connection.getContentLength();
        InputStream in = connection.getInputStream();
        byte[] buffer = new byte[8192];
        int downloaded = 0;
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
            downloaded += count;
            if (progress != null)
                progress.onProgress(response, downloaded, total);
        }
        in.close();
        return response;
    }

    void deliver(final Runnable result) {
        handler.post(result);
    }

    /** Fetches the body as text and hands it to the string callback, or parsed to the JSON one. */
    void text(final String url, final String method, final Map<String, String> headers, final JSONObjectCallback json, final StringCallback string) {
        executor.execute(new Runnable() {
            public void run() {
                AsyncHttpResponse response = null;
                String text = null;
                JSONObject object = null;
                Exception error = null;
                try {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response = request(url, method, headers, out, null);
                    text = out.toString();
                    if (json != null)
                        object = new JSONObject(text);
                }
                catch (Exception ex) {
                    error = ex;
                }
                final AsyncHttpResponse r = response;
                final String t = text;
                final JSONObject o = object;
                final Exception e = error;
                deliver(new Runnable() {
                    public void run() {
                        if (json != null)
                            json.onCompleted(e, r, o);
                        else
                            string.onCompleted(e, r, t);
                    }
                });
            }
        });
    }

    public void get(String url, JSONObjectCallback callback) {
        text(url, "GET", null, callback, null);
    }

    public void execute(AsyncHttpPost post, JSONObjectCallback callback) {
        text(post.url, "POST", post.headers, callback, null);
    }

    public void get(String url, StringCallback callback) {
        text(url, "GET", null, null, callback);
    }

    /** Downloads to the file; progress is reported on the main thread as it arrives. */
    public void get(final String url, final String filename, final FileCallback callback) {
        executor.execute(new Runnable() {
            public void run() {
                AsyncHttpResponse response = null;
                Exception error = null;
                final File file = new File(filename);
                try {
                    file.getParentFile().mkdirs();
                    OutputStream out = new FileOutputStream(file);
                    response = request(url, "GET", null, out, new FileCallback() {
                        public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
                        }

                        public void onProgress(final AsyncHttpResponse source, final int downloaded, final int total) {
                            deliver(new Runnable() {
                                public void run() {
                                    callback.onProgress(source, downloaded, total);
                                }
                            });
                        }
                    });
                    out.close();
                }
                catch (Exception ex) {
                    error = ex;
                    file.delete();
                }
                final AsyncHttpResponse r = response;
                final Exception e = error;
                deliver(new Runnable() {
                    public void run() {
                        callback.onCompleted(e, r, e == null ? file : null);
                    }
                });
            }
        });
    }
}
