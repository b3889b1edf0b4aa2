/*
 * Opens a dialog holding a single image view for the tapped screenshot. It records the tapped
 * index in position, which ScreenshotCycleListener advances on each tap of that image.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

class ScreenshotClickListener implements AdapterView.OnItemClickListener {
    int position;
    private final ArrayAdapter adapter;
    final RatingListItem owner;
    
    ScreenshotClickListener(RatingListItem ratingListItem, ArrayAdapter screenshots) {
        owner = ratingListItem;
        adapter = screenshots;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
            int clickedPosition, long id) {
        try {
            // The position is stored first so that cycling starts from the screenshot the user
            // tapped.
            position = clickedPosition;
            final String screen = (String)adapter.getItem(clickedPosition);
            AlertDialog.Builder builder = new AlertDialog.Builder(owner.list);
            ImageView iv = new ImageView(owner.list);
            iv.setOnClickListener(new ScreenshotCycleListener(this, adapter, iv));
            builder.setView(iv);
            
            com.koushikdutta.a.e.a(iv, screen);
            builder.create().show();
        }
        catch (Exception e) {
            // failures showing the screenshot are ignored
        }
    }
}
