/*
 * A new thread per call copies the stream with blocking writes, whereas the library pumps on its
 * reactor thread.
 */
package com.koushikdutta.async;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;

import java.io.InputStream;

/**
 * Stand-in: copies a stream into a response on a background thread.
 */
public class Util {
    public static void pump(final InputStream in, final AsyncHttpServerResponse response, final CompletedCallback callback) {
        new Thread() {
            public void run() {
                Exception error = null;
                try {
                    byte[] buffer = new byte[8192];
                    for (int count; (count = in.read(buffer)) != -1; )
                        response.write(buffer, count);
                    in.close();
                }
                catch (Exception ex) {
                    error = ex;
                }
                callback.onCompleted(error);
            }
        }.start();
    }
}
