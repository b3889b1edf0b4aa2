/*
 * A list row for an app entry. It reuses the base row layout, hides the rating bar and shows an
 * icon when an icon URL is given. On selection it logs an app click event and opens either the
 * app's URL or its market details page.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;

class AppListItem extends ListItem {
    final RomList list;
    private final String appId;
    private final String url;
    private final String marketId;
    private final String iconUrl;

    AppListItem(RomList romList, ActivityBase activity, String title, String summary, String appId, String url, String marketId, String iconUrl) {
        super(activity, title, summary);
        this.list = romList;
        this.appId = appId;
        this.url = url;
        this.marketId = marketId;
        this.iconUrl = iconUrl;
    }

    @Override
    public View bindView(Context context, View convertView) {
        convertView = super.bindView(context, convertView);
        RatingBar bar = (RatingBar)convertView.findViewById(R.id.rating);
        bar.setVisibility(View.GONE);

        ImageView image = (ImageView)convertView.findViewById(R.id.image);
        // With no icon URL, the image view keeps whatever visibility the base binding gave it.
        if (iconUrl != null) {
            image.setVisibility(View.VISIBLE);
            com.koushikdutta.a.e.a(image, iconUrl, R.drawable.no_icon);
        }

        return convertView;
    }

    @Override
    public void onSelected(View v) {
        super.onSelected(v);
        
        list.trackEvent("app", appId, "click");
        Intent i = new Intent();
        
        // The URL takes precedence over the market id. When neither is set nothing is launched,
        // but the click event has already been tracked.
        if (url != null) {
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            list.startActivity(i);
        }
        else if (marketId != null) {
            i.setData(Uri.parse("market://details?id=" + marketId));
            list.startActivity(i);
        }
    }
}
