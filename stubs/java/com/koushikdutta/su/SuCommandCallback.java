package com.koushikdutta.su;

/**
 * Stand-in: hears the exit code of a root shell script.
 */
public interface SuCommandCallback {
    void onResult(Integer result);
}
