/*
 * Shows a list of ROM developers that is fetched from a JSON manifests index and lets the user
 * open one developer's ROM list. onCreate starts an async request, and its callback runs getRoms,
 * then merge, then an adapter refresh. getRoms checks the app's version against the index's
 * minimum, then files each entry under one of three headers: featured, premium or free.
 * refreshSorter turns the stored "developer_sort" setting into mComparator, which merge and resort
 * apply to each section separately. The menu items store a new sort key and rebuild that
 * comparator, then re-sort the list.
 */
package com.koushikdutta.rommanager.download;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;

import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeveloperList extends ActivityBase {
    static final String LOGTAG = "DeveloperList";
    /**
     * Device name read from settings once in onCreate; it is appended to the manifest URL of
     * entries that set device_filter.
     */
    String mDetectedDevice;

    /**
     * List row that also carries the sort keys the comparators read, so sorting needs no JSON
     * lookups.
     */
    static class DeveloperListItem extends ListItem {
        public DeveloperListItem(ActivityBase context, String title, String summary) {
            super(context, title, summary);
        }
        
        /**
         * Apart from index, these fields are filled only when an entry has a rating object. Entries
         * without one keep 0 for the other three.
         */
        double thisRating;
        /**
         * Position of the entry in the manifests array, used by the "none" sort to keep server
         * order.
         */
        int index;
        int downloadCount;
        long lastModified;
    }

    Settings mSettings;
   
    /**
     * Set before super.onDestroy so a manifests response that arrives after the activity is gone
     * is dropped instead of touching dialogs or the adapter.
     */
    boolean mDestroyed = false;
    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        mSettings = Settings.getInstance(this);
        mDetectedDevice = mSettings.getString("detected_device");
        // The list stays empty until this callback fills it. On failure only an alert is shown and
        // the activity stays open.
        AsyncHttpClient.getDefaultInstance().get(Helper.getManifestsUrl(this), new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse source, JSONObject result) {
                if (mDestroyed)
                    return;
                
                if (e != null) {
                    Helper.showAlertDialog(DeveloperList.this, R.string.manifests_unavailable);
                    return;
                }
                
                // Order matters: items must be added before merge sorts them, and the adapter is
                // told of the change last.
                getRoms(result);
                merge();
                mAdapter.notifyDataSetChanged();
            }
        });
        
        // merge skips sorting while mComparator is still null, so the callback only sorts once
        // this has run.
        refreshSorter();
    }
    
    /**
     * Any stored value other than "rating", "none" or "downloads", including an unset one, selects
     * the date sort. Rating, downloads and date sort in descending order, for example 4.5 before
     * 3.0 and newer before older. "none" sorts by index in ascending order.
     */
    void refreshSorter() {
        final String sort = Settings.getInstance(DeveloperList.this).getString("developer_sort");
        if ("rating".equals(sort))
            mComparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem object1, ListItem object2) {
                    return ((DeveloperListItem)object1).thisRating == ((DeveloperListItem)object2).thisRating ? 0 :
                        ((DeveloperListItem)object1).thisRating > ((DeveloperListItem)object2).thisRating ? -1 : 1;
                }
            };
        else if ("none".equals(sort))
            mComparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem object1, ListItem object2) {
                    return ((DeveloperListItem)object1).index == ((DeveloperListItem)object2).index ? 0 :
                        ((DeveloperListItem)object1).index < ((DeveloperListItem)object2).index ? -1 : 1;
                }
            };
        else if ("downloads".equals(sort))
            mComparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem object1, ListItem object2) {
                    return ((DeveloperListItem)object1).downloadCount == ((DeveloperListItem)object2).downloadCount ? 0 :
                        ((DeveloperListItem)object1).downloadCount > ((DeveloperListItem)object2).downloadCount ? -1 : 1;
                }
            };
        else // date
            mComparator = new Comparator<ListItem>() {
                @Override
                public int compare(ListItem object1, ListItem object2) {
                    return ((DeveloperListItem)object1).lastModified == ((DeveloperListItem)object2).lastModified ? 0 : 
                        ((DeveloperListItem)object1).lastModified > ((DeveloperListItem)object2).lastModified ? -1 : 1; 
                }
            };
    }
    /**
     * Null until refreshSorter runs.
     */
    Comparator<ListItem> mComparator = null;
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each of the four items saves its key, rebuilds the comparator and re-sorts all three
        // sections. The choice therefore persists into the next launch.
        MenuItem date = menu.add(R.string.sort_by_date);
        date.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Settings.getInstance(DeveloperList.this).setString("developer_sort", "date");
                refreshSorter();
                resort();
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        MenuItem rating = menu.add(R.string.sort_by_rating);
        rating.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Settings.getInstance(DeveloperList.this).setString("developer_sort", "rating");
                refreshSorter();
                resort();
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        MenuItem dls = menu.add(R.string.sort_by_downloads);
        dls.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Settings.getInstance(DeveloperList.this).setString("developer_sort", "downloads");
                refreshSorter();
                resort();
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
        MenuItem none = menu.add(R.string.no_sort);
        none.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Settings.getInstance(DeveloperList.this).setString("developer_sort", "none");
                refreshSorter();
                resort();
                mAdapter.notifyDataSetChanged();
                return true;
            }
        });
               
        return true;
    }
    
    void merge(MyListAdapter adapter) {
        if (mComparator != null)
            adapter.sort(mComparator);
    }
    /**
     * Each header's adapter is sorted on its own, so entries never move between the featured,
     * premium and free sections.
     */
    void merge() {
        merge(ensureHeader(R.string.featured));
        merge(ensureHeader(R.string.premium_header));
        merge(ensureHeader(R.string.free_header));
    }

    void resort(MyListAdapter adapter) {
        if (mComparator != null)
            adapter.sort(mComparator);
    }

    void resort() {
        resort(ensureHeader(R.string.featured));
        resort(ensureHeader(R.string.premium_header));
        resort(ensureHeader(R.string.free_header));
    }
    
    /**
     * Any exception aborts the remaining entries and shows roms_error, but items already added
     * stay listed. An exception comes from a missing "minversion", "manifests", "manifest",
     * "developer" or "id" key, or a failed package lookup.
     */
    void getRoms(JSONObject manifests) {
        try {
            // Creates the headers in a fixed order before any item is added, so sections appear as
            // featured, premium, free whatever the order of the entries.
            ensureHeader(R.string.featured);
            ensureHeader(R.string.premium_header);
            ensureHeader(R.string.free_header);

            int minVersion = manifests.getInt("minversion");
            int ourVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            
            // When the app is older than the index requires, no items are added. OK opens the
            // store page and closes this activity.
            if (minVersion > ourVersion) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.upgrade);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent();
                        i.setData(Uri.parse("market://details?id=com.koushikdutta.rommanager"));
                        startActivity(i);
                        finish();
                    }
                });           
                builder.create().show();
            }
            else {
                JSONArray mrroms = manifests.getJSONArray("manifests");

                // Counts only entries whose manifest key was read. It stays 0 only when the array
                // is empty, because a missing key jumps to the catch instead.
                int count = 0;
                for (int i = 0; i < mrroms.length(); i++) {
                    JSONObject mr = mrroms.getJSONObject(i);
                    final JSONObject rating = mr.optJSONObject("rating");
                    boolean deviceFilter = mr.optBoolean("device_filter", false);

                    // For example, a manifest "base" with device_filter true and detected device
                    // "d" becomes "base/d".
                    final String manifestUrl = mr.getString("manifest") + (deviceFilter ? "/" + mDetectedDevice : "");
                    count ++;

                    final String name = mr.getString("developer");
                    String summary = mr.optString("summary");
                    final boolean free = mr.optBoolean("free");
                    final boolean featured = mr.optBoolean("featured");
                    final String icon = mr.optString("icon");
                    final String id = mr.getString("id");

                    final int finalIndex = i;
                    // featured takes priority over free. An entry that is neither featured nor
                    // free goes under premium.
                    addItem(featured ? R.string.featured : free ? R.string.free_header : R.string.premium_header, new DeveloperListItem(this, name, summary) {
                        {
                            // Instance initializer; it runs after the ListItem constructor and
                            // copies the sort keys out of the rating object.
                            index = finalIndex;
                            if (rating != null) {
                                // With the keys missing, the defaults 5 and 1 give an average of
                                // 5. A ratingCount of 0 gives 0 rather than a division error. For
                                // example, totalRating 18 and ratingCount 4 give 4.5.
                                int totalRating = rating.optInt("totalRating", 5);
                                int ratingCount = rating.optInt("ratingCount", 1);
                                // A missing date falls back to the current time, so such entries
                                // sort as newest under the date sort.
                                lastModified = rating.optLong("date", System.currentTimeMillis());
                                thisRating = ratingCount == 0 ? 0 : (float)((double)totalRating / ratingCount);
                                downloadCount = rating.optInt("downloadCount");
                            }
                        }
                        
                        @Override
                        public void onClick(View v) {
                            // A failed startActivity is reported and logged instead of crashing
                            // the list.
                            try {
                                Intent i = new Intent(DeveloperList.this, RomList.class);
                                i.putExtra("manifest_url", manifestUrl);
                                i.putExtra("free", free);
                                i.putExtra("name", name);
                                i.putExtra("id", id);
                                i.putExtra("icon", icon);
                                startActivity(i);
                            }
                            catch (Exception ex) {
                                Helper.showAlertDialog(DeveloperList.this, R.string.manifests_error);
                                Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                            }
                        }
                        @Override
                        public View getView(Context context, View convertView) {
                            // Rating and downloads are read again from the JSON on every bind
                            // rather than from the stored fields.
                            View ret = super.getView(context, convertView);
                            ImageView iv = (ImageView)ret.findViewById(R.id.image);
                            iv.setVisibility(View.VISIBLE);
                            // Ion shows the placeholder until the icon URL loads.
                            Ion.with(iv).placeholder(R.drawable.no_icon).load(icon);
                            
                            RatingBar rb = (RatingBar)ret.findViewById(R.id.rating);
                            TextView downloads = (TextView)ret.findViewById(R.id.downloads);
                            if (rating != null) {
                                int totalRating = rating.optInt("totalRating", 5);
                                int ratingCount = rating.optInt("ratingCount", 1);
                                long date = rating.optLong("date", System.currentTimeMillis());
                                double r = ratingCount == 0 ? 0 : (double)totalRating / ratingCount;
                                int downloadCount = rating.optInt("downloadCount");
                                rb.setRating((float)r);
                                DateFormat.getDateFormat(DeveloperList.this);
                                new Date(date);
                                downloads.setText(getDownloads(downloadCount));
                            }
                            else {
                                // Resets the widgets so a reused row view does not keep the
                                // previous entry's stars or count.
                                rb.setRating(0);
                                downloads.setText(null);
                            }
                            
                            return ret;
                        }
                    });
                }
                
                if (count == 0) {
                    Helper.showAlertDialogAndFinish(this, R.string.manifests_no_roms);
                }
            }
        }
        catch (Exception ex) {
            Helper.showAlertDialog(this, R.string.roms_error);
            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
        }
    }

    /**
     * Uses "k" above 1000 and "m" above 1000000, with one decimal. Both tests are strictly greater
     * than. For example, 999 gives "999", 1000 gives "1000", 1500 gives "1.5k", 2500000 gives
     * "2.5m", and exactly 1000000 gives "1000.0k". String.format uses the default locale, so the
     * decimal separator can be a comma.
     */
    String getDownloads(int downloads) {
        float downloadsf = downloads;
        
        String str;
        String append = "k";
        if (downloadsf > 1000) {
            downloadsf /= 1000;
            if (downloadsf > 1000) {
                downloadsf /= 1000;
                append = "m";
            }
            
            str = String.format("%.1f", downloadsf) + append;
        }
        else {
            str = String.format("%d", (int)downloadsf);
        }

        // The formatted count fills the argument of the downloads string resource.
        return getString(R.string.downloads, str);
    }
    
    @Override
    public int getListItemResource() {
        // This layout must contain the image, rating and downloads views that getView looks up by
        // id.
        return R.layout.developer_list_item;
    }
}
