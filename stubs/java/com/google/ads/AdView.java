package com.google.ads;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for a banner of the ad service: it takes the banner's size, and fetches and shows
 * nothing.
 */
public class AdView extends View {
    private final AdSize size;

    public AdView(Activity activity, AdSize size, String unitId) {
        super(activity);
        this.size = size;
    }

    AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        size = AdSize.BANNER;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (size.width * density), widthMeasureSpec), resolveSize((int) (size.height * density), heightMeasureSpec));
    }

    public void loadAd(AdRequest request) {
    }
}
