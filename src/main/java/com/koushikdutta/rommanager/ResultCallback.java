/*
 * A single-method callback that passes one untyped result object to whoever receives it.
 */
package com.koushikdutta.rommanager;

public interface ResultCallback {
    void onResult(Object object);

}
