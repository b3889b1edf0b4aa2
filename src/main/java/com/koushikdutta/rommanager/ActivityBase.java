/*
 * Base screen for list-driven activities. onCreate inflates the shared layout, wires the list view
 * to one SelectableItemAdapter, loads settings, and can add a banner ad and start an analytics
 * tracker. Subclasses fill the list through addItem and getSection, which keep a map from section
 * title to ItemAdapter in step with the sections registered on the shared adapter. The m-prefixed
 * fields alias the same objects and are assigned only in onCreate, so every list helper must run
 * after super.onCreate. Subclasses turn off the holo theme or ads by overriding useHoloTheme and
 * showAds.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

public class ActivityBase extends Activity implements Account2 {
    ListView listView;
    SelectableItemAdapter adapter;
    protected SettingsDb settings;
    boolean analyticsEnabled = true;
    
    boolean destroyed = false;
    
    boolean loaded = false;
    
    protected GoogleAnalyticsTracker tracker;

    // the newer screens' names for listView, adapter, settings and destroyed
    protected ListView mListView;
    protected SectionedAdapter mAdapter;
    protected SettingsDb mSettings;
    protected boolean mDestroyed = false;

    /** The section adapter as the newer screens name it; ItemAdapter is the one in use. */
    public static class MyListAdapter extends ArrayAdapter<ListItem> {
        MyListAdapter(Context context, int resource) {
            super(context, resource);
        }
    }

    protected ListItem addItem(int res, ListItem item) {
        return addItem(getString(res), item);
    }

    /**
     * Looks up the section by its title string. The first item under a new title creates an
     * ItemAdapter, registers it with the shared adapter, and re-sets the list's adapter (null
     * first) so the ListView picks up the changed section structure. Items then append in
     * insertion order within their section.
     */
    protected ListItem addItem(String section, ListItem item) {
        ItemAdapter a = sections.get(section);
        if (a == null) {
            a = new ItemAdapter(this, this);
            sections.put(section, a);
            adapter.addSection(section, a);
            listView.setAdapter(null);
            listView.setAdapter(adapter);
        }
        a.add(item);
        return item;
    }
    
    /**
     * Uses the same lazy creation as addItem, but returns the section adapter without adding
     * anything, so callers can insert at a position or count items.
     */
    protected ItemAdapter getSection(int res) {
        String section = getString(res);
        ItemAdapter a = sections.get(section);
        if (a == null) {
            a = new ItemAdapter(this, this);
            sections.put(section, a);
            adapter.addSection(section, a);
            listView.setAdapter(null);
            listView.setAdapter(adapter);
        }
        return a;
    }

    /**
     * Keyed by the resolved string, not the resource id, so two resources with the same text share
     * one section.
     */
    HashMap<String, ItemAdapter> sections = new HashMap<String, ItemAdapter>();

    protected MyListAdapter ensureHeader(int res) {
        return getSection(res);
    }

    /**
     * The index goes to ArrayAdapter.insert, so it must lie between 0 and the section's current
     * count.
     */
    protected ListItem addItem(int res, ListItem item, int index) {
        getSection(res).insert(item, index);
        return item;
    }

    protected ListItem addSection(int res, ListItem item) {
        return addItem(res, item);
    }

    /**
     * Returns 0 for a section that was never created, and unlike getSection it does not create
     * one.
     */
    protected int getSectionItemCount(int res) {
        ItemAdapter a = sections.get(getString(res));
        return a == null ? 0 : a.getCount();
    }

    /**
     * Tries every section because the item's section is not recorded, then notifies the shared
     * adapter once afterwards.
     */
    protected void removeItem(ListItem item) {
        for (ItemAdapter a: sections.values())
            a.remove(item);
        adapter.notifyDataSetChanged();
    }

    /** Removes every section and item. */
    protected void clear() {
        // Both the local map and the shared adapter's sections and headers are cleared. Clearing
        // only one would leave addItem reusing or duplicating stale sections.
        sections.clear();
        adapter.sections.clear();
        adapter.headerAdapter.clear();
        adapter.notifyDataSetChanged();
    }

    protected boolean isPremium() {
        return Helper.isPremium(this, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView for it to apply to the
        // window. API 11 is the first level that has Theme_Holo.
        if (Build.VERSION.SDK_INT >= 11 && useHoloTheme()) {
            setTheme(android.R.style.Theme_Holo);
        }
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_base);

        
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new ItemClickListener(this));
        listView.setOnItemLongClickListener(new ActivityItemLongClickListener(this));
        adapter = new SelectableItemAdapter(this, this);
        listView.setAdapter(adapter);
        settings = SettingsDb.getInstance(this);
        // The analytics flag is read once here, and trackPage, trackEvent and onDestroy all test
        // it before touching tracker.
        analyticsEnabled = settings.getBoolean("analytics", true);
        mListView = listView;
        mAdapter = adapter;
        mSettings = settings;
        
        if (RomUtils.shouldShowAds(this) && showAds()) {
            setupAds();
        }
        
        if (analyticsEnabled) {
            try {
                tracker = GoogleAnalyticsTracker.getInstance();
                // The tracker starts with a 10 second dispatch interval. Failures here are only
                // printed, so a tracker problem does not stop the screen from opening.
                tracker.start("UA-XXXXXXX-X", 10, this);
                trackPage(this.getTitle());
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    protected boolean useHoloTheme() {
        return true;
    }

    // Adds a banner ad view on top of the content.
    private void setupAds() {
        try {
            View v = LayoutInflater.from(this).inflate(R.layout.admob, null);
            FrameLayout layout = (FrameLayout)v.findViewById(R.id.adview);
            FrameLayout.LayoutParams adsParams =
                    new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.WRAP_CONTENT,  //Width of ad
                        FrameLayout.LayoutParams.WRAP_CONTENT); //Height of ad

            AdView adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
            adView.setLayoutParams(adsParams);
            layout.addView(adView);
            // The ad layout is added over the whole content area rather than replacing it, so the
            // list stays underneath.
            addContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

            AdRequest adRequest = new AdRequest();
            adRequest.setTesting(false);
            adRequest.setGender(AdRequest.Gender.MALE);
            RomUtils.addKeywords(this, adRequest);
            adView.loadAd(adRequest);

            // Stores the containing frame layout, not the AdView itself.
            this.adView = layout;
            listView.setOnScrollListener(new ButtonPositionScrollListener(this));
        }
        catch (Exception ex) {
            Log.e("RomManager", "Error", ex);
        }
    }

    View adView = null;
    boolean adOnTop = false;
    /**
     * Does a linear search across every section for an item whose title equals the resolved
     * string, and returns null when no title matches.
     */
    protected ListItem findItem(int res) {
        String query = getString(res);
        for (Object a: adapter.sections.values()) {
            ItemAdapter ia = (ItemAdapter)a;
            for (int i = 0; i < ia.getCount(); i++) {
                ListItem li = (ListItem)ia.getItem(i);
                if (query.equals(li.title))
                    return li;
            }
        }
        return null;
    }
    
    protected boolean showAds() {
        return true;
    }
    
    void trackPage(CharSequence page) {
        if (!analyticsEnabled)
            return;
        try {
            // Spaces become underscores, so a title "Rom List" is recorded as the page
            // "/Rom_List". dispatch sends queued hits at once instead of waiting for the interval.
            tracker.trackPageView("/" + page.toString().replace(' ', '_'));
            tracker.dispatch();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected void trackEvent(String category, String action, String label) {
        if (!analyticsEnabled)
            return;
        try {
            tracker.trackEvent(category, action, label, 0);
            tracker.dispatch();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        mDestroyed = true;
        if (analyticsEnabled)
            tracker.stop();
    }
    
    /**
     * Both names resolve to the same layout, and subclasses override getListItemResource to change
     * it.
     */
    public int getItemLayout() {
        return getListItemResource();
    }

    public int getListItemResource() {
        return R.layout.list_item;
    }

    @Override
    public void onPauseHook() {
    }

    @Override
    public void onResumeHook() {
    }

    /**
     * Account2 callbacks go to the hooks: success runs onPauseHook and failure runs onResumeHook,
     * and both hooks are empty here.
     */
    @Override
    public void onSuccess() {
        onPauseHook();
    }

    @Override
    public void onFailure() {
        onResumeHook();
    }
}
