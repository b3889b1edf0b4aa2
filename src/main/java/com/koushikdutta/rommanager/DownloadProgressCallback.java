package com.koushikdutta.rommanager;

/**
 * What a download reports to. DownloadThread speaks isCancelled, onComplete and onError;
 * the callbacks are written as isInitialized, onSuccess and onFailure.
 */
interface DownloadProgressCallback {
    void onSuccess(String filename);
    void onFailure();
    boolean isInitialized();

    default boolean isCancelled() {
        return isInitialized();
    }

    default void onComplete(String filename) {
        onSuccess(filename);
    }

    default void onError() {
        onFailure();
    }
}
