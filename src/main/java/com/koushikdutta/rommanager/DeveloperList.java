/*
 * Lists ROM developers from a downloaded manifest index as preferences, filtered to the detected
 * device. onCreate requests progress window features, installs an empty preference screen and
 * starts the index download. When the download completes it calls getRoms, which checks the app
 * version and adds one clickable preference per matching entry. It also adds free and premium
 * headers whose order values place them around those entries. Clicking an entry opens RomList with
 * that entry's manifest URL, free flag and developer name.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Window;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeveloperList extends AnalyticsActivity {

    
    /**
     * Set before super.onDestroy, so this class's download callback reports destroyed before the
     * rest of teardown runs.
     */
    boolean mDestroyed = false;
    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    String mDetectedDevice;
    Settings mSettings;
 
    static final String LOGTAG = "DeveloperList";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content exists, and super.onCreate may already
        // add the ad view.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mSettings = Settings.getInstance(this);
        mDetectedDevice = mSettings.getString("detected_device");

        // The screen starts empty and getRoms fills it once the index has downloaded.
        PreferenceScreen root = this.getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(root);
        
        final String url = "http://manifests.example/ROMManagerManifest/manifests.js";
        Helper.beginDownload(url, this, false,
                new DownloadContext() {
                    @Override
                    public void onDownloadFailed() {
                        Helper.showAlertDialog(DeveloperList.this, R.string.manifests_unavailable);
                    }
                    @Override
                    public void onDownloadComplete(String filename) {
                        getRoms(filename);
                    }
                    @Override
                    public boolean getDestroyed() {
                        return mDestroyed;
                    }
                });        
    }

    void getRoms(String filename) {
        try {
            PreferenceScreen root = getPreferenceScreen();
            // Clearing first keeps a repeated call from duplicating entries.
            root.removeAll();
            
            String json = Helper.readFile(filename);

            JSONObject romObject = new JSONObject(json);
            
            // Example: minversion 50 against a versionCode of 48 shows the upgrade dialog and
            // lists nothing.
            int minVersion = romObject.getInt("minversion");
            
            int ver = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (minVersion > ver) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.upgrade);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setData(Uri.parse("market://details?id=com.example.rommanager"));
                        startActivity(intent);
                        // The screen closes after opening the store page, so the list is not left
                        // behind.
                        finish();
                    }
                });
                builder.create().show();
                return;
            }

            JSONArray array = romObject.getJSONArray("manifests");
            
            int count = 0;
            int freeCount = 0;
            int paidCount = 0;
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                final String manifestUrl = o.getString("manifest");
                
                JSONObject romsObject = o.optJSONObject("roms");
                // An entry is kept only if its "roms" object is true for the detected device or
                // for "all"; for example {"all":true} shows on any device.
                if (romsObject == null || (!romsObject.optBoolean(mDetectedDevice) && !romsObject.optBoolean("all")))
                    continue;
                
                count++;
                
                Preference p = new Preference(this);
                final String name = o.getString("developer");
                p.setTitle(name);
                
                String summary = o.optString("summary");
                if (summary != null) {
                    p.setSummary(summary); 
                }
                
                final boolean free = o.optBoolean("free");
                
                // free entries follow the free header; premium ones sort after all of them
                if (free) {
                    // Example for free, paid, free in that order: the first free entry gets 1, the
                    // paid one gets 0 + 10000 + 1 + 1 = 10002, and the second free entry gets 2.
                    p.setOrder(freeCount + 1);
                    freeCount++;
                }
                else {
                    // The freeCount used is the count so far, but an offset of 10000 keeps every
                    // paid entry after every free one unless more than 10000 free entries exist.
                    p.setOrder(paidCount + 10000 + freeCount + 1);
                    paidCount++;
                }
                
                root.addPreference(p);
                
                // The listener captures the final locals from this pass of the loop, so each
                // preference opens its own manifest.
                p.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    @Override
                    public boolean onPreferenceClick(Preference preference) {
                        try {
                            Intent detailsIntent = new Intent(DeveloperList.this, RomList.class);
                            detailsIntent.putExtra("manifest_url", manifestUrl);
                            detailsIntent.putExtra("free", free);
                            detailsIntent.putExtra("name", name);
                            startActivity(detailsIntent);
                        }
                        catch (Exception ex) {
                            // A failure to start RomList only shows a dialog; the list stays open.
                            Helper.showAlertDialog(DeveloperList.this, R.string.manifests_error);
                            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                        }
                        return true;
                    }
                });
            }
            
            // With no matching entries the dialog closes the screen; the header code below still
            // runs but adds nothing, because both counts are zero.
            if (count == 0)
                Helper.showAlertDialogAndFinish(this, R.string.manifests_no_roms);
            
            if (freeCount > 0) {
                PreferenceCategory pc = new PreferenceCategory(this);
                pc.setTitle(R.string.free_header);
                pc.setOrder(0);
                root.addPreference(pc);
            }

            if (paidCount > 0) {
                PreferenceCategory pc = new PreferenceCategory(this);
                pc.setTitle(R.string.premium_header);
                // Uses the final freeCount, so the header lands right after the last free entry
                // and before every paid entry (order 10001 or higher).
                pc.setOrder(freeCount + 1);
                root.addPreference(pc);
            }
        }
        catch (Exception ex) {
            // Any JSON, download-file or package lookup error shows an alert, and the screen keeps
            // whatever entries were added before the failure.
            Helper.showAlertDialog(this, R.string.roms_error);
            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
        }
    }
}
