/*
 * Advances the shared screenshot index in the parent listener on each tap of the image and wraps
 * to zero after the last entry. For example, with three screenshots and a starting index of 0, the
 * index goes 1, 2, 0.
 */
package com.koushikdutta.rommanager;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

class ScreenshotCycleListener implements View.OnClickListener {
    final ScreenshotClickListener parent;
    private final ArrayAdapter adapter;
    private final ImageView image;

    ScreenshotCycleListener(ScreenshotClickListener screenshotClickListener, ArrayAdapter screenshots, ImageView iv) {
        this.parent = screenshotClickListener;
        this.adapter = screenshots;
        this.image = iv;
    }

    @Override
    public void onClick(View v) {
        parent.position++;
        if (parent.position >= adapter.getCount())
            parent.position = 0;
        final String screen = (String)adapter.getItem(parent.position);
        com.koushikdutta.a.e.a(image, screen);
        
    }
}
