/*
 * Downloads a ROM manifest named by the launching intent, lists the ROMs it offers for this device
 * as preferences, and turns a user's pick into a download. onCreate starts the manifest download,
 * and its callback hands the saved file to showRoms. showRoms parses the file, sets the donate and
 * homepage links, and adds one clickable entry per matching ROM. A click shows a confirm dialog or
 * a screenshot gallery; accepting runs openRom, then handleRom shows one dialog per choice and one
 * for add-ons, and downloadRom builds the package and starts the download service. mDestroyed is
 * shared with every download callback so they can report that the activity is gone.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceScreen;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.Toast;

import com.koushikdutta.rommanager.install.RomPackage;
import com.koushikdutta.rommanager.install.RomPart;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RomList extends AnalyticsActivity {
    static final String LOGTAG = "Romlist";

    /**
     * Set in onDestroy and returned by getDestroyed in each DownloadContext this class creates, so
     * the manifest and screenshot downloads can detect the activity has been torn down.
     */
    boolean mDestroyed = false;
    @Override
    protected void onDestroy() {
        mDestroyed = true;
        super.onDestroy();
    }

    /**
     * Null until onCreateOptionsMenu runs; refreshMenuItemStates returns early while either is
     * null.
     */
    MenuItem mDonate;
    MenuItem mHomepage;

    /**
     * Filled from the manifest's "donate" and "homepage" keys in showRoms; null before the
     * manifest is parsed.
     */
    String mHomepageUrl;
    String mDonateUrl;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.romlistmenu, menu);

        mDonate = menu.findItem(R.id.donate);
        mDonate.setVisible(true);
        mDonate.setOnMenuItemClickListener(new OnMenuItemClickListener() {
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
        mHomepage.setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mHomepageUrl));
                startActivity(i);
                return true;
            }
        });

        // The menu and the manifest can be ready in either order, so visibility is recomputed both
        // here and in showRoms; whichever happens second decides the final state, overriding the
        // setVisible(true) above.
        refreshMenuItemStates();

        return true;
    }

    void refreshMenuItemStates() {
        if (mHomepage == null || mDonate == null)
            return;
        mHomepage.setVisible(!Helper.isJavaScriptNullOrEmpty(mHomepageUrl) && mHomepageUrl.startsWith("http"));
        mDonate.setVisible(!Helper.isJavaScriptNullOrEmpty(mDonateUrl) && mDonateUrl.startsWith("http"));
    }

    Settings mSettings;
    String mDetectedDevice;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is added, which is why these
        // come before super.onCreate and the preference screen.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mSettings = Settings.getInstance(this);
        // Compared with each ROM's "device" list in showRoms to decide which ROMs are listed.
        mDetectedDevice = mSettings.getString("detected_device");
        // The screen starts empty while the manifest downloads; showRoms fills it later.
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        setPreferenceScreen(screen);

        final Intent i = getIntent();
        setTitle(i.getCharSequenceExtra("name"));
        String manifestUrl = getIntent().getStringExtra("manifest_url");

        boolean free = getIntent().getBooleanExtra("free", false);
        // Without premium, a non-free list still loads and displays, but the whole screen is
        // disabled so no entry can be clicked.
        if (!free && !Helper.isPremium(this, false, null)) {
            screen.setEnabled(false);
            Toast toast = Toast.makeText(this, R.string.premium_required_to_download, Toast.LENGTH_LONG);
            toast.show();
        }

        // On success the downloaded file's path goes to showRoms; on failure an alert is shown and
        // the activity finishes.
        Helper.beginDownload(manifestUrl, this, false, new DownloadContext() {
            @Override
            public boolean getDestroyed() {
                return mDestroyed;
            }
            @Override
            public void onDownloadComplete(String filename) {
                showRoms(filename);
            }
            @Override
            public void onDownloadFailed() {
                Helper.showAlertDialogAndFinish(RomList.this, R.string.roms_unavailable);
            }
        });

        // When the intent carries "rom" and "manifest" JSON strings, an update prompt is shown at
        // once, alongside the list download; OK goes straight to openRom. Any parse error logs and
        // finishes the activity.
        if (i.hasExtra("rom")) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(RomList.this);
                final JSONObject rom = new JSONObject(i.getStringExtra("rom"));
                final JSONObject manifest = new JSONObject(i.getStringExtra("manifest"));

                builder.setCancelable(true);
                builder.setTitle(R.string.update_available);

                String format = getString(R.string.updated_rom);
                String message = String.format(format, rom.getString("name"));
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openRom(manifest, rom);
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.create().show();
            }
            catch (Exception ex) {
                Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
                finish();
            }
        }
    }

    /**
     * Callers treat a null result as the property being absent.
     */
    private static JSONArray getOneToManyProperty(JSONObject o, String property) {
        return Helper.getOneToManyProperty(o, property);
    }
    
    void downloadRom(JSONObject manifest, ArrayList<JSONObject> zips) {
        JSONArray mirrors = manifest.optJSONArray("mirrors");
        RomPackage romPackage = new RomPackage();
        ArrayList<RomPart> parts = new ArrayList<RomPart>();
        
        // openRom puts the ROM itself at index 0, so the package is named after the ROM.
        romPackage.setName(zips.get(0).optString("name"));

        for (int i = 0; i < zips.size(); i++) {
            JSONObject zip = zips.get(i);
            // Null entries come from "extendedurls" items that are not JSON objects, which
            // optJSONObject returns as null.
            if (zip == null)
                continue;
            RomPart part = new RomPart();
            part.mName = zip.optString("name");
            JSONArray urls = getOneToManyProperty(zip, "url");
            // try mirrors if no direct url is found
            if (urls == null) {
                String file = zip.optString("file");
                // Without a direct URL, a part needs both a mirrors list and a non-empty file name
                // or it is dropped.
                if (mirrors == null || Helper.isJavaScriptNullOrEmpty(file))
                    continue;
                for (int j = 0; j < mirrors.length(); j++) {
                    String url = mirrors.optString(j) + '/' + file;
                    if (!Helper.isJavaScriptNullOrEmpty(url))
                        part.mUrls.add(url);
                }
            }
            else {
                for (int j = 0; j < urls.length(); j++) {
                    String url = urls.optString(j);
                    if (!Helper.isJavaScriptNullOrEmpty(url))
                        part.mUrls.add(url);
                }
            }

            // A part that ended up with no usable URL is left out of the package instead of
            // failing the whole download.
            if (part.mUrls.size() == 0) {
                Log.i(LOGTAG, "Skipping empty download part: " + part.mName);
                continue;
            }
            // optString yields an empty string when "referer" is missing.
            part.mReferer = zip.optString("referer");
            parts.add(part);
        }
        
        // The array is sized to the kept parts exactly, so toArray fills it in place.
        romPackage.setParts(new RomPart[parts.size()]);
        parts.toArray(romPackage.mParts);
        
        Intent i = new Intent(this, DownloadService.class);
        i.putExtra("rompackage", romPackage);
        startService(i);
        startActivity(new Intent(this, Downloading.class));
    }
    
    /**
     * Recursive dialog wizard: currentChoice indexes choices, and each OK handler appends the
     * selected option to zips and calls back with currentChoice + 1. After the last choice an
     * add-on dialog appears if there are add-ons, and its OK appends the checked ones and calls
     * downloadRom. Example: two choices and one add-on show three dialogs, then download; no
     * choices and no add-ons download immediately. Cancelling any dialog stops the chain and
     * nothing is downloaded.
     */
    void handleRom(final JSONObject manifest, final JSONObject rom, final JSONArray choices, final JSONArray addons, final int currentChoice, final int[] choiceSelections, final boolean[] addonSelections, final ArrayList<JSONObject> zips) {
        // choiceSelections has one slot per choice, or none when the ROM has no "choices", so
        // choices is never read when it is null.
        if (currentChoice < choiceSelections.length) {
            try {
                final JSONObject choice = choices.getJSONObject(currentChoice);
                Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(choice.getString("name"));
                alert.setCancelable(true);

                final JSONArray options = choice.getJSONArray("options");

                // A choice with no options is treated as a broken manifest and reported through
                // the rom_error alert.
                if (options.length() == 0)
                    throw new Exception();

                String[] optionNames = new String[options.length()];
                for (int i = 0; i < options.length(); i++) {
                    JSONObject option = options.getJSONObject(i);
                    optionNames[i] = option.getString("name");
                }

                alert.setPositiveButton(android.R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // The slot starts at 0, matching the item preselected in
                            // setSingleChoiceItems, so pressing OK without tapping picks the first
                            // option.
                            zips.add(options.getJSONObject(choiceSelections[currentChoice]));
                        }
                        catch (JSONException e) {
                            Log.e(LOGTAG, e.getLocalizedMessage(), e);
                        }
                        handleRom(manifest, rom, choices, addons, currentChoice + 1, choiceSelections, addonSelections, zips);
                    }
                });

                alert.setSingleChoiceItems(optionNames, 0, new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        choiceSelections[currentChoice] = which;
                    }
                });

                alert.create().show();
            }
            catch (Exception e) {
                Log.e(LOGTAG, e.getLocalizedMessage(), e);
                Helper.showAlertDialog(this, R.string.rom_error);
            }
            // The next step runs from the OK handler, not here, so the method returns once the
            // dialog is up.
            return;
        }
        else if (addonSelections.length > 0) {
            try {
                Builder alert = new AlertDialog.Builder(this);
                alert.setTitle(R.string.rom_addons);
                alert.setCancelable(true);

                String[] optionNames = new String[addons.length()];
                for (int i = 0; i < addons.length(); i++) {
                    JSONObject option = addons.getJSONObject(i);
                    optionNames[i] = option.getString("name");
                }

                alert.setPositiveButton(android.R.string.ok, new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        for (int i = 0; i < addons.length(); i++) {
                            try {
                                if (!addonSelections[i])
                                    continue;
                                JSONObject option = addons.getJSONObject(i);
                                zips.add(option);
                            }
                            catch (JSONException e) {
                                Log.e(LOGTAG, e.getLocalizedMessage(), e);
                            }
                        }
                        // Only reached after the add-on dialog's OK, so cancelling it downloads
                        // nothing.
                        downloadRom(manifest, zips);
                    }
                });
                
                // Passing null leaves every box unchecked, matching the all-false addonSelections
                // array.
                alert.setMultiChoiceItems(optionNames, null, new OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // Each click flips the stored flag for that add-on.
                        addonSelections[which] = !addonSelections[which];
                    }
                });

                alert.create().show();
            }
            catch (Exception e) {
                Log.e(LOGTAG, e.getLocalizedMessage(), e);
                Helper.showAlertDialog(this, R.string.rom_error);
            }
            return;
        }
        else {
            downloadRom(manifest, zips);
        }
    }
    
    /**
     * Sizes the selection arrays from the ROM's "choices" and "addons" (zero length when missing)
     * and seeds zips with the ROM followed by each "extendedurls" entry before starting the wizard
     * at choice 0.
     */
    void openRom(JSONObject manifest, final JSONObject rom) {
        JSONArray choices = rom.optJSONArray("choices");
        JSONArray addons = rom.optJSONArray("addons");
        final int[] choiceSelections;
        if (choices != null)
            choiceSelections = new int[choices.length()];
        else
            choiceSelections = new int[0];
        
        final boolean[] addonSelections;
        if (addons != null)
            addonSelections = new boolean[addons.length()];
        else 
            addonSelections = new boolean[0];

        ArrayList<JSONObject> zips = new ArrayList<JSONObject>();
        // Added first so downloadRom names the package after it and downloads its own URLs as the
        // first part.
        zips.add(rom);

        JSONArray extendedUrls = rom.optJSONArray("extendedurls");
        if (extendedUrls != null) {
            for (int i = 0; i < extendedUrls.length(); i++) {
                zips.add(extendedUrls.optJSONObject(i));
            }
        }

        handleRom(manifest, rom, choices, addons, 0, choiceSelections, addonSelections, zips);
    }

    /**
     * Reads the manifest file, stores its donate and homepage links, and adds a preference for
     * each ROM that passes three filters: its "device" list holds the detected device or "all", it
     * is visible (default true) or superuser is set, and it has no whitelist, superuser is set, or
     * the whitelist maps this device ID to true.
     */
    void showRoms(String filename) {
        PreferenceScreen screen = getPreferenceScreen();
        // Clears earlier entries so a repeated call does not duplicate the list.
        screen.removeAll();

        final boolean developerMode = mSettings.getBoolean("developer_mode", false);
        final boolean superuser = mSettings.getBoolean("superuser", false);
        // The telephony device ID is the key looked up in each ROM's whitelist.
        final String imei = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE)).getDeviceId();

        try {
            // The buffer is sized from the file length and readFully must fill it, so a file
            // shorter than its reported length throws and lands in the catch below.
            byte[] buffer = new byte[(int)new File(filename).length()];
            DataInputStream input =  new DataInputStream(new FileInputStream(filename));
            try {
                input.readFully(buffer);
            }
            finally {
                input.close();
            }
            // Bytes are decoded with the platform default charset.
            String json = new String(buffer);

            final JSONObject manifest = new JSONObject(json);
            mDonateUrl = manifest.optString("donate");
            mHomepageUrl = manifest.optString("homepage");

            refreshMenuItemStates();

            JSONArray roms = manifest.getJSONArray("roms");
            for (int i = 0; i < roms.length(); i++) {
                final JSONObject rom = roms.getJSONObject(i);
                JSONArray romDevices = getOneToManyProperty(rom, "device");
                // A ROM with no "device" property is never listed, since all the entry-building
                // code sits inside this check.
                if (romDevices != null) {
                    HashSet<String> devices = new HashSet<String>();
                    for (int j = 0; j < romDevices.length(); j++) {
                        devices.add(romDevices.getString(j));
                    }
                    if (!devices.contains(mDetectedDevice) && !devices.contains("all"))
                        continue;
                    if (rom.optBoolean("visible", true) || superuser) {
                        JSONObject whitelist = rom.optJSONObject("whitelist");
                        // A whitelist entry missing for this device ID counts as false, hiding the
                        // ROM unless superuser is set.
                        if (whitelist == null || superuser || whitelist.optBoolean(imei, false)) {
                            final String name = rom.getString("name");
                            Preference pref = new Preference(this);
                            pref.setTitle(name);
                            String summary = rom.optString("summary");
                            if (summary != null)
                                pref.setSummary(summary);
                            // Outside developer mode a ROM marked "developer" stays listed, but
                            // its summary is replaced and the entry is disabled.
                            if (!developerMode && rom.optBoolean("developer")) {
                                pref.setSummary(R.string.developer_mode_summary);
                                pref.setEnabled(false);
                            }
                            // Read once per ROM and captured by the click listener below.
                            final JSONArray screenshots = getOneToManyProperty(rom, "screenshot");
                            screen.addPreference(pref);

                            pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    // Shared by both dialog branches; an error from openRom shows
                                    // rom_error, and the install event is tracked with the list
                                    // title and ROM name either way.
                                    final Runnable openRomRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                openRom(manifest, rom);
                                            }
                                            catch (Exception e) {
                                                Helper.showAlertDialog(RomList.this, R.string.rom_error);
                                                Log.e(LOGTAG, e.getLocalizedMessage(), e);
                                            }

                                            trackEvent("Install", getTitle().toString(), name);
                                        }
                                    };

                                    // Without screenshots a plain confirm dialog is shown;
                                    // otherwise a gallery dialog offers the same download action.
                                    if (screenshots == null || screenshots.length() == 0) {
                                        Builder builder = new AlertDialog.Builder(RomList.this);
                                        builder.setTitle(R.string.download_rom);
                                        builder.setMessage(name);
                                        builder.setPositiveButton(R.string.download, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openRomRunnable.run();
                                            }
                                        });
                                        builder.setNegativeButton(android.R.string.cancel, null);
                                        builder.create().show();
                                    }
                                    else {
                                        // screenshots available
                                        // since screenshots are on the sdcard, create a .nomedia file
                                        // to keep the media scanner from indexing them
                                        try {
                                            File nomedia = new File("/sdcard/talvadex/.nomedia");
                                            nomedia.createNewFile();
                                        }
                                        catch (Exception ex) {
                                        }
                                        // Empty entries are dropped so gallery positions line up
                                        // with the urls array used by the adapter and click
                                        // handler.
                                        ArrayList<String> urlList = new ArrayList<String>();
                                        for (int i = 0; i < screenshots.length(); i++) {
                                            String url = screenshots.optString(i);
                                            if (Helper.isJavaScriptNullOrEmpty(url))
                                                continue;
                                            urlList.add(url);
                                        }

                                        final String[] urls = new String[urlList.size()];
                                        urlList.toArray(urls);

                                        final Gallery gallery = new Gallery(RomList.this);
                                        // Tapping a screenshot opens its cached file in an image
                                        // viewer, but only once that file exists; errors are
                                        // ignored.
                                        gallery.setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                try {
                                                    File f = Helper.computeFilePath(new URL(urls[position]));
                                                    if (f.exists()) {
                                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                                        i.setDataAndType(Uri.fromFile(f), "image/*");
                                                        startActivity(i);
                                                    }
                                                }
                                                catch (Exception ex) {
                                                }
                                            }
                                        });

                                        // Each getView decodes the cached file for its URL,
                                        // falling back to the loading drawable while the file is
                                        // missing or not decodable; a new ImageView is created on
                                        // every call.
                                        final BaseAdapter adapter = new BaseAdapter() {
                                            @Override
                                            public View getView(int position, View convertView, ViewGroup parent) {
                                                ImageView img = new ImageView(RomList.this);

                                                Bitmap b;
                                                try {
                                                    File f = Helper.computeFilePath(new URL(urls[position]));
                                                    b = BitmapFactory.decodeFile(f.getAbsolutePath());
                                                    if (b == null)
                                                        throw new Exception();
                                                }
                                                catch (Exception ex) {
                                                    b = BitmapFactory.decodeResource(RomList.this.getResources(), R.drawable.loading);
                                                }

                                                img.setImageBitmap(b);
                                                return img;
                                            }

                                            @Override
                                            public long getItemId(int position) {
                                                return 0;
                                            }

                                            @Override
                                            public Object getItem(int position) {
                                                return urls[position];
                                            }

                                            @Override
                                            public int getCount() {
                                                return urls.length;
                                            }
                                        };

                                        gallery.setAdapter(adapter);

                                        // Downloads all screenshot URLs; each completion calls
                                        // notifyDataSetChanged so the gallery decodes again and
                                        // swaps the loading image for the real one. Failures leave
                                        // the placeholder in place.
                                        Helper.beginDownload(urls, RomList.this, true, null, new DownloadContext() {
                                            @Override
                                            public void onDownloadFailed() {
                                            }

                                            @Override
                                            public void onDownloadComplete(String filename) {
                                                adapter.notifyDataSetChanged();
                                            }

                                            @Override
                                            public boolean getDestroyed() {
                                                return mDestroyed;
                                            }
                                        });

                                        // The gallery is the dialog's content, and its download
                                        // button runs the same openRomRunnable as the plain
                                        // dialog.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(RomList.this);
                                        builder.setTitle(R.string.screenshots);
                                        builder.setPositiveButton(R.string.download, new OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                openRomRunnable.run();
                                            }
                                        });

                                        builder.setView(gallery);
                                        builder.create().show();
                                    }

                                    return true;
                                }
                            });

                        }
                    }
                }
            }

        }
        catch (Exception ex) {
            // Any read or parse error here shows roms_error and closes the activity.
            Helper.showAlertDialogAndFinish(this, R.string.roms_error);
            Log.e(LOGTAG, ex.getLocalizedMessage(), ex);
        }
    }
}
