package com.koushikdutta.rommanager;

/**
 * A download callback in the names the older screens use.
 */
interface DownloadContext extends DownloadProgressCallback {
    void onDownloadComplete(String filename);
    void onDownloadFailed();
    boolean getDestroyed();

    default void onSuccess(String filename) {
        onDownloadComplete(filename);
    }

    default void onFailure() {
        onDownloadFailed();
    }

    default boolean isInitialized() {
        return getDestroyed();
    }
}
