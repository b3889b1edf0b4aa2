package com.google.ads;

import android.app.Activity;
import android.view.View;

/**
 * Stand-in for a banner of the ad service: it fetches nothing and shows nothing.
 */
public class AdView extends View {
    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
    }

    public void loadAd(AdRequest request) {
    }
}
