/*
 * Base preference screen that adds optional usage tracking, optional ads and a license download to
 * its subclasses. onCreate reads the "analytics" setting once into mIsTracking. That flag gates
 * trackEvent, trackPageView and the tracker stop in onDestroy, so mTracker is only touched when
 * tracking was on at creation. Ads are laid over the list, and scroll events pin them to the
 * bottom or top edge. retrieveLicense downloads and verifies a license file and reports through
 * the onPremium and onPremiumFailed hooks, while mDestroyed lets the download callbacks see that
 * the activity has gone.
 */
package com.koushikdutta.rommanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.ads.AdSenseSpec;
import com.google.ads.GoogleAdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class AnalyticsActivity extends PreferenceActivity {
    /**
     * Assigned in onCreate; retrieveLicense reads it, so it must only be called after onCreate has
     * run.
     */
    protected Settings mSettings;
    
    protected GoogleAnalyticsTracker mTracker;
    /**
     * The default is replaced in onCreate by the stored "analytics" preference, which itself
     * defaults to true.
     */
    boolean mIsTracking = true;
    /**
     * Set in onDestroy and returned by the license download's getDestroyed, so the download can
     * tell the activity is finished.
     */
    boolean mDestroyed = false;
    
    private static final String LOGTAG = "RomManager";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = Settings.getInstance(this);
        mIsTracking = mSettings.getBoolean("analytics", true);
        
        boolean showAds = Helper.getShowAds(this);
        if (showAds) {
            setupAds();
        }

        if (mIsTracking) {
            try {
                mTracker = GoogleAnalyticsTracker.getInstance();
                // A failure here or in the first page view is printed and ignored, so a tracker
                // problem does not stop the screen from opening.
                mTracker.start("UA-XXXXXXX-X", 10, this);
                // The activity title is recorded as the first page, for example "Developer List"
                // becomes "/Developer_List".
                trackPageView(getTitle());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Records which edge the ad is pinned to, so layout params are replaced only when the edge
     * changes and not on every scroll callback.
     */
    private boolean mIsTop = false;
    GoogleAdView mAdView;
    View mAdSenseRoot;
    
    private void setupAds() {
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            ListView lv = getListView();
            mAdSenseRoot = inflater.inflate(R.layout.adsense, null);
            // The ad layout is added as an extra full-size content view on top of the preference
            // list.
            addContentView(mAdSenseRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            
            mAdView = (GoogleAdView) findViewById(R.id.adview);
            AdSenseSpec adSenseSpec = new AdSenseSpec("ca-mb-app-pub-0000000000000000")
            .setCompanyName("ExampleWorks")
            .setAppName("ROM Manager")
            .setChannel("0000000000")
            .setAdType(AdSenseSpec.AdType.TEXT_IMAGE)
            .setAdTestEnabled(false);

            mAdView.showAds(adSenseSpec);
            
            // Move the ad to the top when the list is scrolled to the end, and back to the bottom at the start.
            lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    try {
                        // At the first row the ad returns to the bottom. A list that fits entirely
                        // on screen always has first row 0, so its ad stays at the bottom.
                        if (firstVisibleItem == 0) {
                            if (mIsTop) {
                                mIsTop = false;
                                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                mAdView.setLayoutParams(lparams);
                            }
                        }
                        else if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                            if (!mIsTop) {
                                mIsTop = true;
                                RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                lparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                mAdView.setLayoutParams(lparams);
                            }
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
        catch (Exception e) {
        }
    }

    /**
     * Sends one event with value 0 and dispatches queued hits at once; nothing happens when
     * tracking was off at creation.
     */
    void trackEvent(String category, String action, String label) {
        if (mIsTracking) {
            try {
                mTracker.trackEvent(category, action, label, 0);
                mTracker.dispatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    void trackPageView(CharSequence str) {
        if (mIsTracking) {
            try {
                mTracker.trackPageView("/" + str.toString().replace(' ', '_'));
                mTracker.dispatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Empty hook that subclasses override; called after a downloaded license verifies and premium
     * has been forced on.
     */
    protected void onPremium() {
        
    }
    
    /**
     * Empty hook that subclasses override; receives the reason text, which is the exception
     * message when an exception caused the failure.
     */
    protected void onPremiumFailed(String error) {
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDestroyed = true;
        // mTracker is only assigned when tracking is on, so the stop call is skipped otherwise.
        if (mIsTracking) {
            mTracker.stop();
        }
    }

    protected void retrieveLicense() {
        Log.i(LOGTAG, "Checking for PayPal license.");
        String lastRequest = mSettings.getString("paypal_transaction_id");
        // The "%%" yields a literal "%", so the product id is sent URL-encoded as "ROM%20Manager"
        // together with the device id.
        String requestUrl = String.format("%s?operation=licenseRequest&deviceId=%s&seller=seller@mail.example&productId=ROM%%20Manager", Helper.PURCHASE_REQUEST_URL, Helper.getSafeDeviceId(this));
        // A stored transaction id from an earlier purchase is appended when one exists.
        if (lastRequest != null)
            requestUrl += "&paypalTransactionId=" + lastRequest;
        
        final String licenseFile = Helper.getPrimaryLicenseFilePath(this);
        Helper.beginDownload(requestUrl, null, false, licenseFile,
        new DownloadContext() {
            @Override
            public void onDownloadFailed() {
                Log.e(LOGTAG, "License retrieval failed.");
            }
            @Override
            public void onDownloadComplete(String filename) {
                try {
                    boolean verified = Helper.verifyLicenseFile(filename, AnalyticsActivity.this);
                    // A file that fails verification reports failure without granting premium.
                    if (!verified) {
                        onPremiumFailed("License verification failed.");
                        return;
                    }
                    
                    Helper.forcePremium();
                    onPremium();
                    // The verified license is also copied to a second file on external storage; a
                    // failed copy is ignored because premium has already been granted.
                    try {
                        String licenseContents = Helper.readFile(licenseFile);
                        Helper.writeFile("/sdcard/talvadex/.rommanager_license", licenseContents);
                    }
                    catch (Exception ex) {
                        
                    }
                }
                catch (Exception ex) {
                    // Any exception during verification or granting goes to onPremiumFailed with
                    // its message, which may be null.
                    onPremiumFailed(ex.getMessage());
                }
            }
            @Override
            public boolean getDestroyed() {
                return mDestroyed;
            }
        });
    }
}
