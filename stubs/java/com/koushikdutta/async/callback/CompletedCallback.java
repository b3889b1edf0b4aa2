package com.koushikdutta.async.callback;

/**
 * Stand-in: hears that an operation ended, with its error if it failed.
 */
public interface CompletedCallback {
    void onCompleted(Exception ex);
}
