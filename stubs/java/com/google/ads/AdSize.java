package com.google.ads;

/**
 * Stand-in: the size of a banner.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
}
