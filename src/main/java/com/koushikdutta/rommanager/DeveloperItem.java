/*
 * A list row for one developer that shows the developer's icon and, once the owning DeveloperList
 * has loaded its stats JSON, a rating, a download count and a date. The stats come from the list's
 * shared resultJson, looked up by developer id at bind time. Until that JSON is loaded, the stats
 * views are left as the base binding set them. Selecting the row opens RomList for the developer's
 * manifest.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.urlimage.UrlImageHelper;

import java.text.DateFormat;
import java.util.Date;

import org.json.JSONObject;

class DeveloperItem extends PackageListItem {
    final DeveloperList list;
    private final String developerId;
    private final String manifestUrl;
    private final boolean free;
    private final String name;
    private final String iconUrl;

    DeveloperItem(DeveloperList developerlist, ActivityBase base, String manifestUrl,
            String filename, int versionCode, String id, String url, boolean free, String developerName,
            String iconAddress)
    {
        // The base class gets the manifestUrl argument, while the separate url argument is what
        // onSelected later sends as the manifest_url extra.
        super(base, manifestUrl, filename);
        this.list = developerlist;
        this.developerId = id;
        this.manifestUrl = url;
        this.free = free;
        this.name = developerName;
        this.iconUrl = iconAddress;
        // versionCode and version are base-class fields; version holds the developer id here, and
        // IndexComparator sorts on this versionCode.
        this.versionCode = versionCode;
        this.version = id;
    }

    @Override
    public View bindView(Context context, View convertView) {
        View view = super.bindView(context, convertView);
        ImageView imageview = (ImageView) view.findViewById(R.id.image);
        imageview.setVisibility(View.VISIBLE);
        UrlImageHelper.setUrlDrawable(imageview, this.iconUrl, R.drawable.no_icon);

        if(this.list.resultJson != null) {
            // A developer with no entry in the result JSON gets rating 0 and blank download and
            // date text, so values from a recycled view are cleared.
            JSONObject object = this.list.resultJson.optJSONObject(this.developerId);
            RatingBar ratingBar = (RatingBar) view.findViewById(R.id.rating);
            TextView downloads = (TextView) view.findViewById(R.id.downloads);
            TextView date = (TextView) view.findViewById(R.id.date);
            if(object == null) {
                ratingBar.setRating(0.0f);
                downloads.setText(null);
                date.setText(null);
            } else {
                // The rating, size and downloads base-class fields are read when the row is bound,
                // and size is passed to Date as milliseconds since the epoch.
                ratingBar.setRating(this.rating);
                // The date uses the device's locale date format, with the list activity as the
                // context.
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.list);
                Date d = new Date(this.size);
                downloads.setText(this.list.formatDownloads(this.downloads));
                date.setText(dateFormat.format(d));
            }
        }

        return view;
    }

    @Override
    public void onSelected(View view) {
        Intent i;
        // Any exception while building or starting the intent shows the manifests error message
        // and is logged instead of propagating.
        try {
            i = new Intent(this.list, RomList.class);
            i.putExtra("manifest_url", this.manifestUrl);
            i.putExtra("free", this.free);
            i.putExtra("name", this.name);
            i.putExtra("id", this.developerId);
            this.list.startActivity(i);
        } catch(Exception e) {
            RomUtils.showMessage((Context) this.list, R.string.manifests_error);
            Log.e("DeveloperList", e.getLocalizedMessage(), e);
        }
    }
}
