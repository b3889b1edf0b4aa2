package com.koushikdutta.async;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
