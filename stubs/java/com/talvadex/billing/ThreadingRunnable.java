package com.talvadex.billing;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in: work that runs on a background thread and hands results to the main thread.
 */
public abstract class ThreadingRunnable implements Runnable {
    public static void background(ThreadingRunnable runnable) {
        new Thread(runnable).start();
    }

    public void foreground(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
