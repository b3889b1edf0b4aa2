/*
 * Each load fetches and decodes the image anew with no cache, and an earlier load for the same
 * view is not cancelled, whereas Ion caches images and drops stale requests.
 */
package com.koushikdutta.ion;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for the maker's image loader: it shows the placeholder at once, fetches the image on a
 * background thread and shows it when it decodes.
 */
public class Ion {
    final ImageView view;

    Ion(ImageView view) {
        this.view = view;
    }

    public static Ion with(ImageView view) {
        return new Ion(view);
    }

    public Ion placeholder(int resource) {
        view.setImageResource(resource);
        return this;
    }

    public void load(final String url) {
        if (url == null || url.length() == 0)
            return;
        new Thread() {
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null)
                        return;
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            view.setImageBitmap(bitmap);
                        }
                    });
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }.start();
    }
}
