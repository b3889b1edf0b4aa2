package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the older text ad view: a banner's size; it fetches nothing and shows nothing.
 */
public class GoogleAdView extends AdView {
    public GoogleAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAds(AdSenseSpec spec) {
    }
}
