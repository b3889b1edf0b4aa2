package com.talvadex.billing;

/**
 * Stand-in: whether the device bought premium.
 */
public class z {
    private final boolean purchased;

    z(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean a() {
        return purchased;
    }
}
