package com.koushikdutta.rommanager.nandroid;

import android.view.View;
import android.view.animation.ScaleAnimation;

/**
 * Makes a view answer a tap with a short shrink before its listener runs.
 */
class AnimatedView {
    static void setOnClickListener(View view, final View.OnClickListener listener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScaleAnimation press = new ScaleAnimation(1f, 0.9f, 1f, 0.9f, v.getWidth() / 2f, v.getHeight() / 2f);
                press.setDuration(100);
                v.startAnimation(press);
                listener.onClick(v);
            }
        });
    }
}
