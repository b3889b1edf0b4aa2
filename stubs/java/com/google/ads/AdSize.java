package com.google.ads;

/**
 * Stand-in: the size of a banner.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();

    /** In dp: every size the app asks for is a banner. */
    final int width = 320;
    final int height = 50;
}
