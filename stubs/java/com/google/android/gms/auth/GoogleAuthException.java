package com.google.android.gms.auth;

/**
 * Stand-in: the sign-in service refused.
 */
public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
