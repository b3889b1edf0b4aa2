package com.google.ads;

import android.app.Activity;

/**
 * Stand-in: the banner under its obfuscated name.
 */
public class g extends AdView {
    public g(Activity activity, f size, String unitId) {
        super(activity, size, unitId);
    }

    public void a(c request) {
        loadAd(request);
    }
}
