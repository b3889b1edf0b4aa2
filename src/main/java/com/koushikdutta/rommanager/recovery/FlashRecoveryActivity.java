/*
 * Lets the user download a recovery image for the device described by the "device" JSON extra,
 * then write it with one root shell command. updateFlashCommand is the hub. It rebuilds
 * recoveryUrl, recoveryFile and mFlashRecoveryCommand from the device JSON, the intent's URL
 * templates and the current choices (touch variant, legacy version, zip mode, erase). Each option
 * handler calls it after changing one of those choices. The flash item downloads recoveryUrl to
 * recoveryFile while showing progress, runs the prepared command through su and records the
 * result. The touch variant is enabled only after a purchase check succeeds, either directly or
 * when the buy screen reports success through onActivityResult.
 */
package com.koushikdutta.rommanager.recovery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.BaseAdapter;

import com.talvadex.billing.CheckPurchaseCallback;
import com.talvadex.billing.CheckPurchaseResult;
import com.talvadex.billing.TalvaDexBillingClient;
import com.talvadex.billing.ClockworkOrder;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.BuyActivity;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.su.SuCommandCallback;
import com.koushikdutta.su.SuRunner;
import com.koushikdutta.util.JSONUtils;

import java.io.File;
import java.net.URL;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FlashRecoveryActivity extends ActivityBase {
    /**
     * Request code that onActivityResult matches to recognise a result from the buy screen.
     */
    private static final int REQUEST_TOUCH_PURCHASE = 30005;
    ListItem flashCommand;
    ListItem flashRecovery;
    ListItem flashTouchItem;
    /**
     * eraseRecovery and useRecoveryZip are created only when developer mode is opened from the
     * options menu, so they are null until then; code that reads them checks for null first.
     */
    ListItem eraseRecovery;
    ListItem useRecoveryZip;
    ListItem recoveryDownload;
    /**
     * Download source and local target, both derived by updateFlashCommand and replaced on every
     * rebuild.
     */
    String recoveryUrl;
    File recoveryFile;
    JSONObject device;
    /**
     * True once the touch variant is selected and its purchase confirmed; it adds the "touch-"
     * prefix to the version and changes the flash item's title.
     */
    boolean flashTouch;
    /**
     * Legacy version picked from the dialog; while non-null it replaces the device's default
     * version, and it is reset to null on cancel.
     */
    String mSelectedVersion;
    /**
     * Version without the touch prefix; after a successful flash it is stored with the recovery
     * information.
     */
    String versionSuffix;
    
    /**
     * Complete shell script built by updateFlashCommand and handed to SuRunner as a single
     * command.
     */
    String mFlashRecoveryCommand;
    /**
     * Set in onCreate, true only when the device JSON gives no flash_recovery command and recovery
     * is not read-only, that is, when the built-in flash_image path will be used.
     */
    boolean mEraseable = false;
    
    /**
     * Read-only means the image is not written to the partition but copied as an update zip; this
     * holds when the device flags it or when the user ticks the zip option.
     */
    boolean getReadonlyRecovery() {
        boolean rv = device.optBoolean("readonly_recovery", false);
        rv |= useRecoveryZip != null && useRecoveryZip.getChecked();
        return rv;
    }

    /**
     * Derives URL, file and command from current state. For example, with flashTouch on,
     * touch_version "X" and key "k", the template is formatted with ("touch-X", "k"). Call it
     * again after any change to flashTouch, mSelectedVersion or the erase and zip checkboxes, or
     * the shown command and the flashed file go stale.
     */
    public void updateFlashCommand() {
        boolean readonly = getReadonlyRecovery();

        String urlTemplate;
        // The intent supplies two URL templates, one for a zip and one for a raw image, chosen by
        // read-only mode.
        if (readonly)
            urlTemplate = getIntent().getStringExtra("recovery_zip_url");
        else
            urlTemplate = getIntent().getStringExtra("recovery_url");
        
        String touchPrefix = ""; 
        if (flashTouch) {
            touchPrefix = "touch-";
            versionSuffix = device.optString("touch_version");
        }
        else {
            versionSuffix = device.optString("version");
        }
        
        // A legacy choice replaces only the suffix, so a touch build of a legacy version still
        // gets the "touch-" prefix.
        if (mSelectedVersion != null) {
            versionSuffix = mSelectedVersion;
        }
        
        String version = touchPrefix + versionSuffix;
        
        // The version is passed first and the device key second, so each template's placeholders
        // must expect them in that order.
        recoveryUrl = String.format(urlTemplate, version, device.optString("key"));
        try {
            // The local path comes from the URL; if this throws, the exception is swallowed and
            // recoveryFile keeps its previous value.
            recoveryFile = Helper.computeFilePath(new URL(recoveryUrl));
        }
        catch (Exception ex) {
        }
        
        if (!readonly) {
            // A device-specific command template takes precedence and must contain one %s for the
            // image path.
            mFlashRecoveryCommand = device.optString("flash_recovery", null);
            if (mFlashRecoveryCommand == null)
                mFlashRecoveryCommand = getFileStreamPath("flash_image").getAbsolutePath() + " recovery %s ; ";
        }
        else {
            // Zip mode writes nothing to the partition; it copies the file to two update.zip
            // locations on the SD card instead.
            mFlashRecoveryCommand = "FILE=%s ; cat $FILE > /sdcard/talvadex/recovery-update.zip ; cat $FILE > /sdcard/update.zip ;";
        }
        // Substitutes the absolute image path into whichever template was chosen.
        mFlashRecoveryCommand = String.format(mFlashRecoveryCommand, recoveryFile.getAbsolutePath());

        // The checkbox decides once developer mode has created it; before that, the saved
        // "erase_recovery" preference applies, and only for eraseable devices.
        if (eraseRecovery != null ? eraseRecovery.getChecked() : (mEraseable && mSettings.getBoolean("erase_recovery", false)))
            mFlashRecoveryCommand = getFileStreamPath("erase_image") + " recovery ; " + mFlashRecoveryCommand;

        // Writing 3 to drop_caches frees page cache, dentries and inodes before flashing; the
        // trailing sync flushes pending writes before su returns.
        mFlashRecoveryCommand = "echo 3 > /proc/sys/vm/drop_caches ; " + mFlashRecoveryCommand + " sync ; ";

        // Summaries are refreshed only for items that currently exist.
        if (this.flashCommand != null)
            this.flashCommand.setSummary(mFlashRecoveryCommand);
        if (this.recoveryDownload != null)
            this.recoveryDownload.setSummary(recoveryUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The developer-mode entry is offered only when the device JSON parsed; every item it adds
        // reads device.
        if (device != null) {
            final MenuItem advancedMode = menu.add(R.string.developer_mode);
            
            advancedMode.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // The entry removes itself on first use, so its items are added only once.
                    menu.removeItem(advancedMode.getItemId());
                                    
                    if (mEraseable) {
                        eraseRecovery = new ListItem(FlashRecoveryActivity.this, R.string.erase_recovery, R.string.erase_recovery_off) {
                            {
                                setCheckboxVisible(true);
                                // The initial state comes from the saved preference, which this
                                // item does not write back.
                                setChecked(mSettings.getBoolean("erase_recovery", false));
                                useYesNo();
                            }
                            
                            @Override
                            public void onClick(View view) {
                                if (getChecked())
                                    setSummary(R.string.erase_recovery_on);
                                else
                                    setSummary(R.string.erase_recovery_off);
                                // The command is rebuilt so the erase prefix matches the new
                                // checkbox state.
                                updateFlashCommand();
                            }
                        };
                        addItem(R.string.recovery, eraseRecovery);
                    }
                    
                    // The zip option is added only when recovery is not already read-only by the
                    // device flag; readonly below is therefore false, and the item starts enabled
                    // and unchecked.
                    if (!getReadonlyRecovery())
                        addItem(R.string.recovery, useRecoveryZip = new ListItem(FlashRecoveryActivity.this, R.string.use_recovery_zip, R.string.use_recovery_zip_summary, R.drawable.ic_menu_android) {
                            {
                                boolean readonly = device.optBoolean("readonly_recovery", false);
                                setEnabled(!readonly);
                                setCheckboxVisible(true);
                                useYesNo();
                                setChecked(readonly);
                            }
                            
                            @Override
                            public void onClick(View view) {
                                // Zip mode disables erase and unchecks it, which keeps
                                // updateFlashCommand from prepending the erase step to the zip
                                // copy command.
                                if (eraseRecovery != null) {
                                    eraseRecovery.setEnabled(!getChecked());
                                    if (getChecked()) {
                                        eraseRecovery.setChecked(false);
                                        eraseRecovery.setSummary(R.string.erase_recovery_off);
                                    }
                                }

                                updateFlashCommand();
                            }
                        });
                    
                    addItem(R.string.recovery, new ListItem(FlashRecoveryActivity.this, R.string.flash_legacy_and_experimental, R.string.flash_legacy_and_experimental_summary, R.drawable.older_cwmr) {
                        @Override
                        public void onClick(View view) {
                            // Devices without a legacy_versions array get no dialog, and the click
                            // does nothing.
                            JSONArray legacyVersions = device.optJSONArray("legacy_versions");
                            
                            if (legacyVersions == null)
                                return;
                            
                            final String[] choices = JSONUtils.toStrings(legacyVersions);
                            
                            new AlertDialog.Builder(FlashRecoveryActivity.this)
                            .setTitle(R.string.flash_legacy_and_experimental)
                            .setItems(choices, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen entry becomes the version used for the URL and is
                                    // shown as this item's summary.
                                    mSelectedVersion = choices[which];
                                    setSummary(mSelectedVersion);
                                    updateFlashCommand();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Cancelling the dialog, either way, reverts to the device's
                                    // default version.
                                    mSelectedVersion = null;
                                    setSummary(R.string.flash_legacy_and_experimental_summary);
                                    updateFlashCommand();
                                }
                            })
                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mSelectedVersion = null;
                                    setSummary(R.string.flash_legacy_and_experimental_summary);
                                    updateFlashCommand();
                                }
                            })
                            .create()
                            .show();
                        }
                    });

                    // Manual override: after confirmation RecoveryHelper records recovery
                    // information for this device key, and the activity then finishes with
                    // RESULT_OK.
                    addItem(R.string.flash_recovery, new ListItem(FlashRecoveryActivity.this, R.string.flash_manual, 0, R.drawable.reboot_rec) {
                        @Override
                        public void onClick(View view) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(FlashRecoveryActivity.this);
                            builder.setIcon(android.R.drawable.ic_dialog_alert);
                            builder.setTitle(R.string.recovery);
                            builder.setCancelable(true);
                            builder.setMessage(R.string.flash_recovery_override);
                            builder.setNegativeButton(android.R.string.cancel, null);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface d, int arg1) {
                                    RecoveryHelper.overrideRecovery(FlashRecoveryActivity.this, device.optString("key"), device.optString("reboot_recovery", null), new Runnable() {
                                        @Override
                                        public void run() {
                                            setResult(Activity.RESULT_OK);
                                            finish();
                                        }
                                    });
                                }
                            });
                            builder.create().show();
                        }
                    });
                    
                    ((BaseAdapter)mListView.getAdapter()).notifyDataSetChanged();
                    return true;
                }
            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String model;
        String product;
        boolean hasTouch = false;

        try {
            // If the extra is missing or invalid this throws, device stays null, and the catch
            // block falls back to system properties for display.
            device = new JSONObject(getIntent().getStringExtra("device"));
            model = device.optString("name");
            product = device.optString("key");

            // The touch option exists only when the device JSON has a touch_version.
            hasTouch = device.optString("touch_version", null) != null;
            
            // mEraseable is set before updateFlashCommand so the saved erase preference is
            // honoured in the first command built.
            mEraseable = device.optString("flash_recovery", null) == null && !getReadonlyRecovery();
            updateFlashCommand();
        }
        catch (Exception ex) {
            // Fallback labels read from the build properties.
            model = SystemProperties.get("ro.product.model");
            product = SystemProperties.get("ro.product.device");
        }

        // Header row showing model and product; clicking it does nothing.
        addItem(R.string.recovery, new ListItem(this, model, product, R.drawable.ic_menu_phone) {
            @Override
            public void onClick(View view) {
            }
        });
        
        // The percent field keeps the last fraction shown so progress updates only when the whole
        // percent changes.
        flashRecovery = new ListItem(this, R.string.flash_recovery, 0, R.drawable.flash_cwmr) {
            float percent = 0f;
            @Override
            public void onClick(View view) {
                // Reset on every click so a second download starts counting from zero.
                percent = 0f;
                final ProgressDialog progress = new ProgressDialog(FlashRecoveryActivity.this);
                progress.setTitle(R.string.flash_recovery);
                progress.setIndeterminate(false);
                progress.setProgress(0);
                progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progress.setMessage(getString(R.string.downloading_dotdotdot));
                progress.setCancelable(true);
                progress.show();
                
                // The download is saved straight to recoveryFile, the same path the prepared
                // command reads.
                AsyncHttpClient.getDefaultInstance().get(recoveryUrl, recoveryFile.getAbsolutePath(), new AsyncHttpClient.FileCallback() {
                    @Override
                    public void onCompleted(Exception e, AsyncHttpResponse source, File result) {
                        // Nothing happens after the activity is destroyed or the user has
                        // cancelled the progress dialog.
                        if (mDestroyed)
                            return;
                        if (!progress.isShowing())
                            return;
                        
                        if (e != null) {
                            progress.cancel();
                            Helper.showAlertDialog(FlashRecoveryActivity.this, R.string.download_recovery_error);
                            e.printStackTrace();
                            return;
                        }

                        // mFlashRecoveryCommand is read here, when flashing starts, so option
                        // changes made during the download still apply.
                        progress.setMessage(getString(R.string.flashing));
                        SuRunner runner = new SuRunner();
                        runner.addCommand(mFlashRecoveryCommand);
                        runner.runSuCommandAsync(FlashRecoveryActivity.this, new SuCommandCallback() {
                            @Override
                            public void onResult(Integer result) {
                                // Recovery information is recorded on success even if the activity
                                // was destroyed meanwhile; only the UI steps after this are
                                // skipped.
                                if (result == 0) {
                                    RecoveryHelper.setRecoveryInformation(FlashRecoveryActivity.this, device.optString("key"), versionSuffix, flashTouch, getReadonlyRecovery(), device.optString("reboot_recovery"));
                                }
                                
                                if (mDestroyed)
                                    return;
                                
                                progress.cancel();
                                if (result == 0) {
                                    Helper.showAlertDialog(FlashRecoveryActivity.this, R.string.flash_recovery_success, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // After a non-touch flash on a device that offers
                                            // touch, the user is asked to upgrade; accepting runs
                                            // the touch item's click path with its checkbox on.
                                            if (!flashTouch && device.optString("touch_version", null) != null) {
                                                Helper.showAlertDialog(FlashRecoveryActivity.this, R.string.talvadex_touch_upgrade, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // flashTouchItem exists here because the same
                                                        // touch_version test made hasTouch true in onCreate.
                                                        flashTouchItem.setChecked(true);
                                                        flashTouchItem.onClick(null);
                                                    }
                                                }, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        setResult(Activity.RESULT_OK);
                                                        finish();
                                                    }
                                                });
                                            }
                                            else {
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }
                                        }
                                    });
                                }
                                else {
                                    Helper.showAlertDialog(FlashRecoveryActivity.this, R.string.flash_recovery_error);
                                }
                            }
                        });
                    }
                    
                    @Override
                    public void onProgress(AsyncHttpResponse response, int downloaded, int total) {
                        // For example, 512 of 1024 bytes gives 50, and 515 of 1024 also truncates
                        // to 50, so the second update is skipped.
                        float newPercent = (float)downloaded / (float)total;
                        if ((int)(percent * 100) == (int) (newPercent * 100))
                            return;
                        percent = newPercent;
                        progress.setProgress((int) (percent * 100));
                    }
                });
            }
        };

        // Sets the flash item's initial title from flashTouch.
        touchTexts();
                        
        if (hasTouch) {
            addItem(R.string.recovery, flashTouchItem = new ListItem(FlashRecoveryActivity.this, R.string.flash_talvadex_touch, R.string.talvadex_touch_summary, R.drawable.flash_touch2) {
                {
                    setCheckboxVisible(true);
                    setChecked(false);
                    useYesNo();
                }
                
                @Override
                public void onClick(View view) {
                    // Unchecking switches back to the normal build with no purchase check.
                    if (!getChecked()) {
                        flashTouch = false;
                        touchTexts();
                        updateFlashCommand();
                        return;
                    }
                    
                    // A purchase already confirmed in this session needs only a refresh.
                    if (flashTouch) {
                        flashTouch = true;
                        touchTexts();
                        updateFlashCommand();
                        return;
                    }
                    
                    final ProgressDialog dlg = new ProgressDialog(FlashRecoveryActivity.this);
                    dlg.setMessage(getString(R.string.loading));
                    dlg.setCancelable(false);
                    dlg.setIndeterminate(true);
                    dlg.show();
                    // Checks purchases for this device id; the loading dialog is not cancelable,
                    // so the user waits for the callback.
                    TalvaDexBillingClient.getInstance()
                    .checkPurchase(FlashRecoveryActivity.this, "touchrecovery", Helper.getSafeDeviceId(FlashRecoveryActivity.this), 0L, new CheckPurchaseCallback() {
                        @Override
                        public void onFinished(CheckPurchaseResult result) {
                            if (mDestroyed)
                                return;
                            
                            dlg.cancel();
                            // On a lookup error the checkbox is reverted and a no-connection alert
                            // is shown.
                            if (result.isError()) {
                                setChecked(false);
                                Helper.showAlertDialog(FlashRecoveryActivity.this, R.string.no_connection);
                                return;
                            }
                            final String deviceKey = device.optString("key");
                            // A purchase counts only when its product id is "touchrecovery" and
                            // its payload equals this device's key, so each purchase applies to
                            // one device key.
                            final List<ClockworkOrder> orders = TalvaDexBillingClient.getInstance().getCachedClockworkPurchases(Helper.getSafeDeviceId(FlashRecoveryActivity.this));
                            boolean purchased = false;
                            for (ClockworkOrder order: orders) {
                                if ("touchrecovery".equals(order.getProductId()) && deviceKey.equals(order.getDeveloperPayload())) {
                                    purchased = true;
                                    break;
                                }
                            }

                            if (purchased) {
                                flashTouch = true;
                                touchTexts();
                                updateFlashCommand();
                                return;
                            }

                            // Not purchased: the checkbox is reverted and the buy screen opens
                            // with the device key as payload; success returns through
                            // onActivityResult.
                            setChecked(false);
                            Intent intent = new Intent();
                            intent.setClass(FlashRecoveryActivity.this, BuyActivity.class);
                            intent.putExtra("title", getString(R.string.talvadex_touch));
                            intent.putExtra("showRedeem", true);
                            intent.putExtra("useInApp", true);
                            intent.putExtra("productId", "touchrecovery");
                            intent.putExtra("developerPayload", deviceKey);
                            intent.putExtra("about", getString(R.string.talvadex_touch_info));
                            startActivityForResult(intent, REQUEST_TOUCH_PURCHASE);
                        }
                    });
                }
            });
        }

        // The flash item is added last so it appears after the recovery options.
        addItem(R.string.flash_recovery, flashRecovery);
    }
    
    /**
     * Keeps the flash item's title in step with flashTouch; call it whenever flashTouch changes.
     */
    void touchTexts() {
        if (flashTouch) {
            flashRecovery.setTitle(R.string.flash_talvadex_touch);
        }
        else {
            flashRecovery.setTitle(R.string.flash_recovery);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result from the buy screen is handled; everything else is ignored.
        if (Activity.RESULT_OK != resultCode || REQUEST_TOUCH_PURCHASE != requestCode)
            return;

        flashTouch = true;
        // flashTouchItem is non-null here because the buy screen is launched only from that item.
        flashTouchItem.setChecked(true);
        touchTexts();
        updateFlashCommand();
    }
}
