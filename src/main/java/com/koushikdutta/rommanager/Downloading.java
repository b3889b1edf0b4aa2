/*
 * Shows the downloading layout and makes its two images clickable, each with a listener that
 * receives this activity.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

public class Downloading extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.downloading);
        
        ImageView desksms = (ImageView)findViewById(R.id.desksms);
        desksms.setOnClickListener(new DeskSmsClickListener(this));
        
        ImageView tether = (ImageView)findViewById(R.id.tether); 
        tether.setOnClickListener(new TetherClickListener(this));
    }
}
