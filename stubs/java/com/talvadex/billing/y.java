package com.talvadex.billing;

/**
 * Stand-in: hears whether the device bought premium.
 */
public interface y {
    void a(z result);
}
