/*
 * Single-method contract for code that runs some work and hands its outcome to a ResultCallback.
 */
package com.koushikdutta.rommanager;

public interface CallbackRunner {
    void execute(ResultCallback callback);
}
