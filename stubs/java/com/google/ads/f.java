package com.google.ads;

/**
 * Stand-in: the banner size under its obfuscated name.
 */
public class f extends AdSize {
    public static final f a = new f();
}
