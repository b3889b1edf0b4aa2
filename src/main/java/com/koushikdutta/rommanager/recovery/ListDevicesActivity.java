/*
 * Fetches a JSON device manifest over HTTP and fills a list with one entry per device, grouped by
 * the first word of its name, plus one fixed "device not listed" entry at the end. refresh
 * rebuilds the list from mDevices. With filtering on, it keeps devices whose ro.product.device
 * values or key equal this phone's, and if none match it falls back to devices whose init file
 * exists under the root; with filtering off it lists every device. A tap goes through addToList or
 * handleUnsupported to RecoveryHelper or to FlashRecoveryActivity, and an OK result from that
 * activity, caught in onActivityResult, also ends this one with RESULT_OK. The options menu
 * toggles mFiltering and rebuilds the list.
 */
package com.koushikdutta.rommanager.recovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.util.JSONUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists devices from the downloaded manifest. The "installed" extra picks the tap behaviour:
 * "talvadex" asks which version is installed, "twrp" records TWRP, and anything else,
 * including no extra, starts flashing. Any successful path ends with RESULT_OK and finish().
 */
public class ListDevicesActivity extends ActivityBase {
    /**
     * Holds the result handed to the download callback; refresh reports a null value as a
     * connection error.
     */
    JSONObject mDevices;
    /**
     * When true, refresh lists only devices matching this phone; the menu item flips it.
     */
    boolean mFiltering = true;

    void addToList(final JSONObject device) {
        // The group header is the text before the first space, e.g. "Samsung Galaxy S" goes under
        // "Samsung"; a name with no space becomes its own header.
        String manufacturer = device.optString("name").split(" ")[0];
        addItem(manufacturer, new ListItem(this, device.optString("name"), device.optString("key")) {
            @Override
            public void onClick(View view) {
                Intent i = getIntent();
                // The extra is read at tap time, not at creation. A missing reboot_recovery field
                // is passed as null.
                if (i != null && "talvadex".equals(i.getStringExtra("installed"))) {
                    RecoveryHelper.overrideRecovery(ListDevicesActivity.this, device.optString("key"), device.optString("reboot_recovery", null), new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
                else if (i != null && "twrp".equals(i.getStringExtra("installed"))) {
                    RecoveryHelper.setAlternateRecovery(ListDevicesActivity.this, device.optString("key"), getString(R.string.twrp), "twrp", device.optString("reboot_recovery", null), new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
                else {
                    // Wrapping the flash step in a Runnable lets it run at once on Wi-Fi or later
                    // from the dialog's OK button.
                    final Runnable flasher = new Runnable() {
                        @Override
                        public void run() {
                            // A device counts as supported when the manifest omits
                            // officially_supported; only an explicit false goes to
                            // handleUnsupported.
                            if (!device.optBoolean("officially_supported", true))
                                handleUnsupported(device.optString("name"), device.optString("key"), device.optString("reboot_recovery", null));
                            else {
                                Intent intent = new Intent(ListDevicesActivity.this, FlashRecoveryActivity.class);
                                // The device travels as a JSON string, alongside the manifest-wide
                                // recovery URLs, which are the same for every device.
                                intent.putExtra("device", device.toString());
                                intent.putExtra("recovery_url", mDevices.optString("recovery_url"));
                                intent.putExtra("recovery_zip_url", mDevices.optString("recovery_zip_url"));
                                // The result comes back to onActivityResult under FLASH_REQUEST.
                                startActivityForResult(intent, FLASH_REQUEST);
                            }
                        }
                    };
                    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                    // Off Wi-Fi the user is asked first; Cancel closes the dialog and leaves the
                    // list as it was.
                    if (mWifi.isConnected())
                        flasher.run();
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ListDevicesActivity.this);
                        builder.setMessage(R.string.wifi_recommended);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                flasher.run();
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.create().show();
                    }
                }
            }
        });
    }
    
    /**
     * Pressing the alert's button finishes the activity, since there is nothing to list.
     */
    void doConnectionError() {
        Helper.showAlertDialog(this, R.string.no_connection, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    void refresh() {
        // Old entries are removed first, so toggling the filter rebuilds the list without
        // duplicating items.
        clear();
        if (mDevices == null)
            doConnectionError();
        else {
            JSONArray devices = mDevices.optJSONArray("devices");
            if (devices == null)
                doConnectionError();
            else {
                boolean gotPerfectMatch = false;
                // The phone's own device code name, compared against each manifest entry below.
                final String thisDevice = SystemProperties.get("ro.product.device");
                // first try building a list of perfect matches
                if (mFiltering) {
                    for (int i = 0; i < devices.length(); i++) {
                        try {                    
                            JSONObject device = devices.getJSONObject(i);
                            // Matches when JSONUtils.hasString finds this phone's value among the
                            // entry's one-to-many ro.product.device property, or when the entry
                            // key equals it exactly.
                            if (JSONUtils.hasString(Helper.getOneToManyProperty(device, "ro.product.device"), thisDevice) || thisDevice.equals(device.optString("key", null))) {
                                addToList(device);
                                gotPerfectMatch = true;
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }    
                }
                // no perfect matches? then go with the partial matches...
                if (!gotPerfectMatch) {
                    for (int i = 0; i < devices.length(); i++) {
                        try {                    
                            JSONObject device = devices.getJSONObject(i);
                            if (mFiltering) {
                                // Each init name is tried as a path under the root, e.g.
                                // "init.foo.rc" is checked as "/init.foo.rc"; the first one that
                                // exists admits the device.
                                String[] inits = JSONUtils.toStrings(Helper.getOneToManyProperty(device, "init"));
                                boolean hasInit = false;
                                for (String init: inits) {
                                    File fileInit = new File("/" + init);
                                    if (fileInit.exists()) {
                                        hasInit = true;
                                        break;
                                    }
                                }
                                if (!hasInit)
                                    continue;
                            }
                            
                            addToList(device);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                // Added after the device entries, even when none matched, so the user can still go
                // on with this phone's own model and device name.
                addItem(R.string.unsupported_device, new ListItem(this, R.string.device_not_listed, R.string.device_not_listed_summary) {
                    @Override
                    public void onClick(View view) {
                        // Passes no reboot_recovery, since this phone has no manifest entry to
                        // take it from.
                        handleUnsupported(SystemProperties.get("ro.product.model"), SystemProperties.get("ro.product.device"), null);
                    }
                });
            }
        }
    }

    /**
     * Uses the same three-way split on the "installed" extra as a tap in addToList, except that
     * the "talvadex" branch passes null instead of rebootRecovery. Without a matching extra, the
     * user is asked whether to go on with a device not officially supported. Yes opens the version
     * picker in RecoveryHelper.overrideRecovery, and No shows a second alert with the device name.
     * Finish and RESULT_OK happen only through a completion.
     */
    void handleUnsupported(String name, final String key, final String rebootRecovery) {
        Intent i = getIntent();
        if (i != null && "talvadex".equals(i.getStringExtra("installed"))) {
            RecoveryHelper.overrideRecovery(this, key, null, new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
        else if (i != null && "twrp".equals(i.getStringExtra("installed"))) {
            RecoveryHelper.setAlternateRecovery(ListDevicesActivity.this, key, getString(R.string.twrp), "twrp", rebootRecovery, new Runnable() {
                @Override
                public void run() {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            });
        }
        else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(android.R.drawable.ic_dialog_alert);
            builder.setMessage(getString(R.string.not_officially_supported, name));
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RecoveryHelper.overrideRecovery(ListDevicesActivity.this, key, rebootRecovery, new Runnable() {
                        @Override
                        public void run() {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Helper.showAlertDialog(ListDevicesActivity.this, getString(R.string.sorry_no_talvadex, name));
                }
            });
            builder.create().show();
        }
    }

    /**
     * Request code that ties the flash activity's result back to this screen.
     */
    static final int FLASH_REQUEST = 30003;    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only FLASH_REQUEST is handled. A flash that does not return RESULT_OK leaves the list
        // open for another choice.
        switch (requestCode) {
            case FLASH_REQUEST: {
                if (resultCode == Activity.RESULT_OK) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The empty layout fills the screen and becomes the list's empty view, so it shows
        // whenever the list has no items, e.g. before the download completes.
        addContentView(getLayoutInflater().inflate(R.layout.empty, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mListView.setEmptyView(findViewById(R.id.empty));

        AsyncHttpClient.getDefaultInstance().get("https://manifest.example/devices/devices.js", new AsyncHttpClient.JSONObjectCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, JSONObject result) {
                // The callback can arrive after the activity is destroyed, and then the list must
                // not be touched.
                if (mDestroyed)
                    return;
                mDevices = result;
                refresh();
            }
        });
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A single item toggles between showing all devices and filtering; its title tracks the
        // current state.
        final MenuItem showAll = menu.add(R.string.show_all_devices);
        showAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final MenuItem item) {
                if (mFiltering) {
                    // Turning filtering off needs confirmation in a warning dialog. The second
                    // listener does nothing, so declining keeps filtering on. Turning it back on
                    // needs no confirmation.
                    Helper.showAlertDialog(ListDevicesActivity.this, R.string.show_all_warning, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ListDevicesActivity.this.mFiltering = false;
                            item.setTitle(R.string.hide_devices);
                            refresh();                            
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                else {
                    ListDevicesActivity.this.mFiltering = true;
                    item.setTitle(R.string.show_all_devices);
                    refresh();                            
                }
                // Returning true marks the click as handled.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }
}
