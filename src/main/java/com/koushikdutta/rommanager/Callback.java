package com.koushikdutta.rommanager;

/**
 * A generic interface for callbacks
 */
public interface Callback<T> {
    /**
     * Callback
     * @param result The result delivered to the callback
     */
    public void onCallback(T result);
}
