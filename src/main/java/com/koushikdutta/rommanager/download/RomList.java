/*
 * Lists the ROMs and apps from one developer's manifest that fit the current device. onCreate
 * reads the launch extras (name, id, icon, manifest_url, free), builds an optional header with the
 * icon, and warns when the list is not free and the user is not premium. It then fetches the
 * manifest JSON asynchronously, and showRoms turns it into list sections. The donate and homepage
 * menu items depend on URLs that arrive with the manifest. Because the menu and the manifest can
 * be ready in either order, refreshMenuItemStates is called from both places. mDestroyed keeps the
 * late network callback from acting on a finished activity.
 */
package com.koushikdutta.rommanager.download;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class RomList extends ActivityBase {
    static final String LOGTAG = "Romlist";
    
    String developerId;
    Settings mSettings;
    /**
     * Set in onDestroy and read by the manifest callback, which can complete after the activity
     * has gone away.
     */
    boolean mDestroyed = false;
    String mDetectedDevice;
    String mIcon;

    MenuItem mDonate;
    MenuItem mHomepage;
    /**
     * Filled by showRoms from the manifest's donate and homepage fields and read by
     * refreshMenuItemStates and the menu click handlers.
     */
    String mDonateUrl;
    String mHomepageUrl;

    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.romlistmenu, menu);
        mDonate = menu.findItem(R.id.donate);
        // This visibility is only provisional, because refreshMenuItemStates at the end of this
        // method sets the final state from mDonateUrl.
        mDonate.setVisible(true);
        mDonate.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mDonateUrl));
                startActivity(i);
                return true;
            }
        });
        mHomepage = menu.findItem(R.id.developer_homepage);
        mHomepage.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mHomepageUrl));
                startActivity(i);
                return true;
            }
        });
        refreshMenuItemStates();
        return true;
    }

    void refreshMenuItemStates() {
        if (mHomepage == null || mDonate == null)
            return;
        mHomepage.setVisible(!Helper.isJavaScriptNullOrEmpty(mHomepageUrl) && mHomepageUrl.startsWith("http"));
        mDonate.setVisible(!Helper.isJavaScriptNullOrEmpty(mDonateUrl) && mDonateUrl.startsWith("http"));
    }

    /**
     * Scales dp by the display density, so 48 dp at density 2.0 gives 96 px. The cast truncates
     * any fractional pixel.
     */
    public int convertDpToPixel(int dp)
    {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
        return px;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = Settings.getInstance(RomList.this);
        
        mDetectedDevice = mSettings.getString("detected_device");
        
        Intent i = getIntent();
        // The icon and id extras are kept in fields because each ROM row's click forwards them to
        // RomDownloadActivity.
        mIcon = i.getStringExtra("icon");
        setTitle(i.getStringExtra("name"));
        developerId = i.getStringExtra("id");
        
        // The custom header is inflated only when an icon URL was given. The title is brought to
        // the front after the images so that it draws above them.
        if (mIcon != null) {
            View view = getLayoutInflater().inflate(R.layout.developer_title, null);
            ViewGroup vg = (ViewGroup)findViewById(R.id.title_container);
            vg.addView(view);
            Ion.with((ImageView)findViewById(R.id.splash))
            .load(mIcon);

            Ion.with(((ImageView)findViewById(R.id.image)))
            .load(mIcon);
            findViewById(R.id.image).bringToFront();

            ((TextView)findViewById(R.id.title)).setText(i.getCharSequenceExtra("name"));
            findViewById(R.id.title).bringToFront();
        }

        final String manifestUrl = getIntent().getStringExtra("manifest_url");
        // A list that is not free only produces a warning here, and browsing stays allowed. The
        // free flag is passed on to each ROM's download screen.
        free = getIntent().getBooleanExtra("free", false);
        
        if (!free && !isPremium()) {
            Toast toast = Toast.makeText(this, R.string.premium_required_to_download, Toast.LENGTH_LONG);
            toast.show();
        }

        Log.i(LOGTAG, manifestUrl);
        // A failed fetch shows manifests_unavailable and finishes the activity, unless the
        // activity is already destroyed. A successful result that arrives after onDestroy is
        // dropped.
        AsyncHttpClient.getDefaultInstance().get(manifestUrl, new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result) {
                if (e != null) {
                    if (!mDestroyed)
                        Helper.showAlertDialogAndFinish(RomList.this, R.string.manifests_unavailable);
                    return;
                }
                if (mDestroyed)
                    return;
                showRoms(result);
            }
        });
    }

    private static JSONArray getOneToManyProperty(JSONObject o, String property) {
        return Helper.getOneToManyProperty(o, property);
    }

    boolean free;

    /**
     * Fills the list from the manifest in two passes: first the optional marketapps under the
     * Android apps section, then the roms array. A ROM is shown only if its device list contains
     * the detected device or "all". It must also be visible or the user superuser, and when it has
     * a whitelist, this device's id must map to true unless superuser. Any exception outside the
     * per-app try, including a missing roms array, shows roms_error and closes the activity.
     */
    void showRoms(JSONObject manifest) {
        final boolean developerMode = mSettings.getBoolean("developer_mode", false);
        final boolean superuser = mSettings.getBoolean("superuser", false);

        final String deviceId = Helper.getSafeDeviceId(RomList.this);

        try {
            mDonateUrl = manifest.optString("donate");
            mHomepageUrl = manifest.optString("homepage");

            refreshMenuItemStates();
            
            JSONArray marketapps = manifest.optJSONArray("marketapps");
            if (marketapps != null) {
                String label = this.getString(R.string.android_apps);
                for (int i = 0; i < marketapps.length(); i++) {
                    // Errors are caught per app, so an app entry without a name is skipped while
                    // the remaining apps are still added.
                    try {
                        final JSONObject app = marketapps.getJSONObject(i);
                        final String name = app.getString("name");
                        final String summary = app.optString("summary");
                        
                        // Both default to null so onClick can tell when they are absent. A url
                        // takes precedence over a packagename, which opens a market details link.
                        final String pname = app.optString("packagename", null);
                        final String url = app.optString("url", null);
                        final String icon = app.optString("icon");
                                                
                        trackEvent("app", name, "impression");
                        
                        ListItem item = new ListItem(this, name, summary) {
                            @Override
                            public void onClick(View view) {
                                super.onClick(view);
                                
                                trackEvent("app", name, "click");
                                
                                Intent i = new Intent();
                                if (url != null) {
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse(url));
                                    startActivity(i);
                                }
                                else if (pname != null) {
                                    i.setAction(Intent.ACTION_VIEW);
                                    i.setData(Uri.parse("market://details?id=" + pname));
                                    startActivity(i);
                                }
                            }
                            
                            @Override
                            public View getView(Context context, View convertView) {
                                View ret = super.getView(context, convertView);
                                RatingBar rating = (RatingBar)ret.findViewById(R.id.rating);
                                // App rows use the same row layout as ROMs, so the rating bar is
                                // hidden for them.
                                rating.setVisibility(View.GONE);
                                ImageView iv = (ImageView)ret.findViewById(R.id.image);
                                
                                if (icon != null) {
                                    iv.setVisibility(View.VISIBLE);
                                    Ion.with(iv)
                                    .placeholder(R.drawable.no_icon)
                                    .load(icon);
                                }
                                return ret;
                            }
                        };
                        addItem(label, item);
                    }
                    catch (Exception ex) {
                    }
                }
            }

            JSONArray roms = manifest.getJSONArray("roms");
            
            for (int i = 0; i < roms.length(); i++) {
                JSONObject rom = roms.getJSONObject(i);
                final JSONObject ratingInfo = rom.optJSONObject("rating");
                
                // A ROM without a device property is skipped entirely.
                JSONArray romDevices = getOneToManyProperty(rom, "device");
                if (romDevices == null)
                    continue;
                HashSet<String> devices = new HashSet<String>();
                for (int j = 0; j < romDevices.length(); j++) {
                    devices.add(romDevices.getString(j));
                }
                // A ROM listing only "all" appears on every device. A ROM listing other devices
                // appears only when one of them equals the detected device.
                if (!devices.contains(mDetectedDevice) && !devices.contains("all")) {
                    continue;
                }
                
                // visible defaults to true, so only ROMs explicitly marked false are hidden, and
                // superuser mode shows them anyway.
                if (!rom.optBoolean("visible", true) && !superuser)
                    continue;
                
                JSONObject whitelist = rom.optJSONObject("whitelist");
                if (whitelist != null && !superuser) {
                    // A device id missing from the whitelist counts as false, so the ROM is
                    // skipped.
                    if (whitelist.optBoolean(deviceId, false) == false) {
                        continue;
                    }
                }
                final String name  = rom.getString("name");
                final String summary = rom.optString("summary");

                // When modversion is missing or empty, it falls back to the digest of the first
                // url. Any ROM with a url therefore still shows its rating and download count.
                String mvtemp = rom.optString("modversion", null);
                if (Helper.isJavaScriptNullOrEmpty(mvtemp)) {
                    JSONArray url = getOneToManyProperty(rom, "url");
                    if (url != null && url.length() > 0)
                        mvtemp = Helper.digest(url.getString(0));
                }

                final String modversion = mvtemp;


                ListItem item = new ListItem(this, name, summary) {
                    @Override
                    public View getView(Context context, View convertView) {
                        View ret = super.getView(context, convertView);
                        RatingBar rating = (RatingBar)ret.findViewById(R.id.rating);
                        rating.setVisibility(View.VISIBLE);
                        TextView dl = (TextView)ret.findViewById(R.id.downloads);
                        
                        // Ratings are tied to modversion, so without one, both the rating bar and
                        // the download count are hidden.
                        if (Helper.isJavaScriptNullOrEmpty(modversion)) {
                            rating.setVisibility(View.GONE);
                            dl.setVisibility(View.GONE);
                        }
                        else {
                            rating.setVisibility(View.VISIBLE);
                            dl.setVisibility(View.VISIBLE);
                            double r = 0;
                            int downloadCount = 0;
                            if (ratingInfo != null) {
                                // The defaults make a missing field show 5 / 1 = 5 stars, and a
                                // ratingCount of 0 gives 0 instead of dividing. For example,
                                // totalRating 42 with ratingCount 10 gives 4.2.
                                int tr = ratingInfo.optInt("totalRating", 5);
                                int rc = ratingInfo.optInt("ratingCount", 1);
                                r = rc == 0 ? 0 : (double)tr / (double)rc;
                                downloadCount = ratingInfo.optInt("downloadCount");
                            }
                            dl.setText(getString(R.string.downloads, downloadCount));
                            rating.setRating((float)r);
                        }
                        
                        return ret;
                    }
                    @Override
                    public void onClick(View view) {
                        // The whole ROM JSON is passed as a string, along with the developer id,
                        // icon and free flag, for the download screen to parse.
                        Intent intent = new Intent(RomList.this, RomDownloadActivity.class);
                        intent.putExtra("rom", rom.toString());
                        intent.putExtra("id", developerId);
                        intent.putExtra("icon", mIcon);
                        intent.putExtra("free", free);
                        startActivity(intent);
                    }
                };
                // ROMs flagged developer stay listed but are disabled unless developer mode is on.
                if (!developerMode && rom.optBoolean("developer")) {
                    item.setEnabled(false);
                }
                String label = this.getString(R.string.roms);
                // A ROM's own label, when present, puts it in that section instead of the default
                // ROMs section.
                label = rom.optString("label", label);
                addItem(label, item);
            }
        }
        catch (Exception ex) {
            Helper.showAlertDialogAndFinish(this, R.string.roms_error);
            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
        }
    }

    @Override
    public int getListItemResource() {
        return R.layout.rom_list_item;
    }
}
