/*
 * A gallery adapter over the screenshot URL strings that RatingListItem adds. Each row reuses the
 * recycled view when one is given and inflates the screenshot layout otherwise. It then passes the
 * URL at that position to com.koushikdutta.a.e.a along with a loading drawable.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

class ScreenshotAdapter extends ArrayAdapter {
    final RatingListItem owner;

    ScreenshotAdapter(RatingListItem ratingListItem, Context context, int resource) {
        super(context, resource);
        owner = ratingListItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view;
        if (convertView == null)
            view = (ImageView)(convertView = LayoutInflater.from(owner.list).inflate(R.layout.screenshot, null));
        else
            view = (ImageView)convertView;

        com.koushikdutta.a.e.a(view, (String)getItem(position), R.drawable.loading);
        
        return convertView;
    }
}
