/*
 * Builds a preference screen from the settings XML resource and ties each checkbox to its backing
 * state: the enabled state of the update receiver component, keys in the mSettings store, or
 * whether a marker file exists on external storage. Most listeners store the new checked value and
 * then reset the summary text. Premium checks run after a row's listener is set and can disable
 * that row. Automatic backup asks for a time and then a frequency before storing backup_frequency
 * and next_backup. refreshAutomaticBackupSummary turns those two keys into the box state, its
 * summary and a call to Helper.scheduleNextBackup, and onPremium and onPremiumFailed report
 * license outcomes in dialogs.
 */
package com.koushikdutta.rommanager;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.widget.TimePicker;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingsScreen extends AnalyticsActivity {
    private static final String LOGTAG = "RomManager";
    /**
     * Counts clicks on the credits row for the life of this activity instance; only its value
     * modulo 10 matters.
     */
    int clickCount = 0;

    /** The settings store under the name the settings listeners use. */
    SettingsDb settings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = SettingsDb.getInstance(this);
        
        addPreferencesFromResource(R.xml.settings);
        
        // The update receiver's manifest enabled state is the only record of whether update
        // notifications are on; no settings key is read for it.
        int s = getPackageManager().getComponentEnabledSetting(new ComponentName(this, UpdateReceiver.class));
        
        Boolean updateNotificationsEnabled = false;

        // DEFAULT counts as on, so a fresh install with the receiver untouched shows the box
        // checked. Any state other than the three named here leaves the box unchecked.
        if (s == PackageManager.COMPONENT_ENABLED_STATE_ENABLED || s == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)
            updateNotificationsEnabled = true;
        else if (s == PackageManager.COMPONENT_ENABLED_STATE_DISABLED)
            updateNotificationsEnabled = false;
        
        final CheckBoxPreference updateNotifications = (CheckBoxPreference) findPreference("update_notifications");
        updateNotifications.setSummary(updateNotificationsEnabled ? R.string.update_notifications_enabled : R.string.update_notifications_disabled);
        updateNotifications.setChecked(updateNotificationsEnabled);
        updateNotifications.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The click listener runs after the box has toggled, so isChecked is the new
                // value. DONT_KILL_APP keeps this process alive while the component state changes.
                getPackageManager().setComponentEnabledSetting(new ComponentName(SettingsScreen.this, UpdateReceiver.class), updateNotifications.isChecked() ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                updateNotifications.setSummary(updateNotifications.isChecked() ? R.string.update_notifications_enabled : R.string.update_notifications_disabled);
                return true;
            }
        });
        // This runs after the listener is set, so a non-premium user sees a disabled, unchecked
        // row whatever the component state is; the receiver itself is not changed here.
        if (!Helper.isPremium(this, false, null)) {
            updateNotifications.setEnabled(false);
            updateNotifications.setChecked(false);
            updateNotifications.setSummary(R.string.premium_only);
        }
        
        final CheckBoxPreference autoBackup = (CheckBoxPreference) findPreference("automatic_backup");
        // The summary is refreshed before the listener is attached, so the row shows the stored
        // schedule as soon as the screen opens.
        refreshAutomaticBackupSummary();
        autoBackup.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            // The frequency lives in the anonymous listener, so the last choice is kept between
            // clicks and preselected next time. It starts at 3, which preselects list index 2.
            int mFrequency = 3;
            public boolean onPreferenceClick(Preference preference) {
                if (autoBackup.isChecked()) {
                    // The picker starts at 0:00 in 12-hour mode; the chosen hour and minute are
                    // captured as finals for the frequency dialog's OK handler.
                    TimePickerDialog tp = new TimePickerDialog(SettingsScreen.this, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                            AlertDialog.Builder d = new AlertDialog.Builder(SettingsScreen.this);
                            d.setCancelable(true);
                            d.setTitle(R.string.automatic_backup_frequency);
                            d.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoBackup.setChecked(false);
                                }
                            });
                            d.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Only the OK path writes both keys; cancelling either dialog
                                    // leaves the stored schedule as it was.
                                    mSettings.setInt("backup_frequency", mFrequency);
                                    Date d = new Date();
                                    d.setHours(hourOfDay);
                                    d.setMinutes(minute);
                                    d.setSeconds(0);
                                    // Date uses the local time zone and keeps today's date. For
                                    // example, picking 2:30 at 15:00 gives a time about 12.5 hours
                                    // back, so one day (86,400,000 ms) is added and the backup
                                    // lands at 2:30 tomorrow.
                                    long ms = d.getTime();
                                    // a time already passed today means the same time tomorrow
                                    if (ms < System.currentTimeMillis()) {
                                        ms += AlarmManager.INTERVAL_DAY;
                                    }
                                    
                                    mSettings.setLong("next_backup", ms);
                                    // The refresh sets the box back to checked and reschedules
                                    // from the stored keys, which undoes the unchecking done when
                                    // the time picker was dismissed.
                                    refreshAutomaticBackupSummary();
                                }
                            });
                            // Stored frequencies are list index plus one, so index 0 stores 1 and
                            // the value 0 stays free to mean disabled.
                            d.setSingleChoiceItems(R.array.automatic_backup_frequencies, mFrequency - 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mFrequency = which + 1;
                                }
                            });
                            d.create().show();            
                        }
                    }, 0, 0, false);
                    tp.setTitle(R.string.automatic_backup_time);
                    // The picker also closes after a time is set, so this unchecks the box every
                    // time. It stays unchecked unless the frequency dialog's OK path rechecks it
                    // through the refresh.
                    tp.setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            autoBackup.setChecked(false);
                        }
                    });
                    // With cancel turned off, the picker closes only through its own buttons.
                    tp.setCancelable(false);
                    tp.show();
                }
                else {
                    // Frequency 0 and a cleared next_backup both make
                    // refreshAutomaticBackupSummary report backups as disabled.
                    mSettings.setInt("backup_frequency", 0);
                    mSettings.setLong("next_backup", 0L);
                    refreshAutomaticBackupSummary();
                }
                
                return true;
            }
        });
        
        final CheckBoxPreference showAds = (CheckBoxPreference) findPreference("showads");
        // Only the checked state is loaded here. The summary comes from the XML unless the change
        // is not allowed.
        boolean showAdsCurrent = Helper.getShowAds(this);
        showAds.setChecked(showAdsCurrent);
        showAds.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // The box state is stored straight away, with no confirmation dialog.
                mSettings.setBoolean("showads", showAds.isChecked());
                return true;
            }
        });

        if (!Helper.getShowAdsChangeable(this)) {
            showAds.setSummary(R.string.premium_only);
            showAds.setEnabled(false);
        }
        
        final CheckBoxPreference eraseRecovery = (CheckBoxPreference) findPreference("erase_recovery"); 
        // When the recovery is read-only the row leaves the screen, but the code below still sets
        // up the detached preference object.
        if (mSettings.getBoolean("readonly_recovery", false))
            getPreferenceScreen().removePreference(eraseRecovery);

        // Both the summary and the checked state read erase_recovery with a default of false, so
        // they agree on first launch.
        eraseRecovery.setSummary(mSettings.getBoolean("erase_recovery", false) ? R.string.erase_recovery_on : R.string.erase_recovery_off);
        eraseRecovery.setChecked(mSettings.getBoolean("erase_recovery", false));
        eraseRecovery.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                mSettings.setBoolean("erase_recovery", eraseRecovery.isChecked());
                eraseRecovery.setSummary(eraseRecovery.isChecked() ? R.string.erase_recovery_on : R.string.erase_recovery_off);
                return true;
            }
        });
        
        final CheckBoxPreference analytics = (CheckBoxPreference) findPreference("analytics");         
        // Analytics defaults to on when the key has never been written.
        analytics.setSummary(mSettings.getBoolean("analytics", true) ? R.string.analytics_on : R.string.analytics_off);            
        analytics.setChecked(mSettings.getBoolean("analytics", true));
        analytics.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // The checked value is saved before the dialog opens, so turning the box on takes
                // effect at once. Only Cancel reverts it; closing the dialog with Back leaves
                // analytics on.
                mSettings.setBoolean("analytics", analytics.isChecked());
                
                if (analytics.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsScreen.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.analytics);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.analytics_details);
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            analytics.setChecked(false);
                            mSettings.setBoolean("analytics", false);
                            analytics.setSummary(R.string.analytics_off); 
                        }
                    });
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSettings.setBoolean("analytics", true);
                            analytics.setSummary(R.string.analytics_on);
                        }
                    });
                    builder.create().show();
                }
                // Runs as soon as the dialog is shown, not after the user answers it, so the
                // summary shows on until Cancel changes it.
                analytics.setSummary(analytics.isChecked() ? R.string.analytics_on : R.string.analytics_off);
                
                return true;
            }
        });
        
        final CheckBoxPreference fastNandroid = (CheckBoxPreference) findPreference("fast_nandroid");         
        boolean isFastNandroidEnabled = false;
        try {
            // The state lives only in whether the marker file exists. If the check throws, the
            // trace is printed and the box starts unchecked.
            isFastNandroidEnabled = new File("/sdcard/talvadex/.hidenandroidprogress").exists();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        fastNandroid.setSummary(isFastNandroidEnabled ? R.string.fast_nandroid_on : R.string.fast_nandroid_off);
        
        fastNandroid.setChecked(isFastNandroidEnabled);
        fastNandroid.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                try {
                    if (fastNandroid.isChecked()) {
                        // createNewFile does nothing when the file already exists, and it fails if
                        // the parent directory is missing. The exception is caught below.
                        new File("/sdcard/talvadex/.hidenandroidprogress").createNewFile();
                    }
                    else {
                        new File("/sdcard/talvadex/.hidenandroidprogress").delete();
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
                // the box shows whether the marker file is really there
                fastNandroid.setChecked(new File("/sdcard/talvadex/.hidenandroidprogress").exists());
                fastNandroid.setSummary(fastNandroid.isChecked() ? R.string.fast_nandroid_on : R.string.fast_nandroid_off);
                return true;
            }
        });

        final CheckBoxPreference developerMode = (CheckBoxPreference) findPreference("developer_mode");         
        // Developer mode uses the same pattern as analytics: store at once, confirm in a dialog,
        // and revert only on Cancel. The default here is off.
        developerMode.setSummary(mSettings.getBoolean("developer_mode", false) ? R.string.developer_mode_on : R.string.developer_mode_off);
        developerMode.setChecked(mSettings.getBoolean("developer_mode", false));
        developerMode.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                // When the box is on, this value is written again by the positive button; the
                // negative button writes false.
                mSettings.setBoolean("developer_mode", developerMode.isChecked());
                
                if (developerMode.isChecked()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SettingsScreen.this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setTitle(R.string.developer_mode);
                    builder.setCancelable(true);
                    builder.setMessage(R.string.developer_mode_details);
                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            developerMode.setChecked(false);
                            mSettings.setBoolean("developer_mode", false);
                            developerMode.setSummary(R.string.developer_mode_off); 
                        }
                    });
                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mSettings.setBoolean("developer_mode", true);
                            developerMode.setSummary(R.string.developer_mode_on);
                        }
                    });
                    builder.create().show();
                }
                developerMode.setSummary(developerMode.isChecked() ? R.string.developer_mode_on : R.string.developer_mode_off);
                return true;
            }
        });
        // This runs after setup, so a non-premium user has developer_mode forced to false in the
        // store as well as in the UI. Whatever was saved before is overwritten each time the
        // screen opens.
        if (!Helper.isPremium(this, false, null)) {
            mSettings.setBoolean("developer_mode", false);
            developerMode.setEnabled(false);
            developerMode.setChecked(false);
            developerMode.setSummary(R.string.premium_only);
        }

        
        Preference credits = findPreference("credits");
        credits.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // every tenth click toggles the hidden superuser setting
                clickCount++;
                // Clicks 10, 20, 30 and so on each flip the stored superuser flag; clicks in
                // between do nothing visible.
                if ((clickCount % 10) == 0) {
                    boolean superuser = mSettings.getBoolean("superuser", false);
                    // Inverts the current value, so a missing key, read as false, becomes true on
                    // the tenth click.
                    if (!superuser)
                        superuser = true;
                    else
                        superuser = false;
                    mSettings.setBoolean("superuser", superuser);
                    // The toast shows the value just stored, as true or false.
                    Toast t = Toast.makeText(SettingsScreen.this, "Superuser: " + superuser, Toast.LENGTH_LONG);
                    t.show();
                }
                return true;
            }
        });

        Preference deviceId = findPreference("device_id");
        // The summary shows the value from Helper.getSafeDeviceId; clicking the row starts a
        // license retrieval.
        deviceId.setSummary(Helper.getSafeDeviceId(this));
        deviceId.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                retrieveLicense();
                return true;
            }
        });
    }

    @Override
    protected void onPremium() {
        // Confirms a successful license retrieval with a plain alert dialog.
        Helper.showAlertDialog(this, R.string.license_retrieved);
    }

    @Override
    protected void onPremiumFailed(final String message) {
        // The dialog shows the failure text. Its only button offers to email that text to a fixed
        // support address, with the device id in the subject line.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(R.string.license_retrieval_error);
        builder.setPositiveButton(android.R.string.ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent email = new Intent(Intent.ACTION_SEND);
                email.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
                email.putExtra(Intent.EXTRA_SUBJECT, "Device Id: " + Helper.getSafeDeviceId(SettingsScreen.this));
                email.putExtra(Intent.EXTRA_TEXT, message);
                // text/plain narrows the chooser to apps that accept plain-text send intents.
                email.setType("text/plain");
                // createChooser asks the user to pick a mail app each time, even if one is set as
                // the default.
                startActivity(Intent.createChooser(email, "Email:"));
            }
        });
        builder.create().show();
    }

    void updateAutomaticBackupPreference() {
        // Only forwards to refreshAutomaticBackupSummary, so both names give the same result.
        refreshAutomaticBackupSummary();
    }

    /**
     * Every branch calls Helper.scheduleNextBackup after settling the stored keys, so the
     * scheduler always sees the keys as this method last left them.
     */
    void refreshAutomaticBackupSummary() {
        CheckBoxPreference autoBackup = (CheckBoxPreference) findPreference("automatic_backup");
        if (!Helper.isPremium(this, false, null)) {
            // For non-premium users both keys are cleared on every refresh, which cancels a
            // schedule saved while the user was premium before the scheduler is called.
            mSettings.setInt("backup_frequency", 0);
            mSettings.setLong("next_backup", 0L);
            autoBackup.setEnabled(false);
            autoBackup.setChecked(false);
            autoBackup.setSummary(R.string.premium_only);
            Helper.scheduleNextBackup(this);
            return;
        }
        else {
            int frequency = mSettings.getInt("backup_frequency", 0);
            long next_backup = mSettings.getLong("next_backup", 0);
            // Either key at zero counts as disabled. For example, frequency 3 with next_backup 0
            // still shows disabled.
            if (frequency == 0 || next_backup == 0) {
                autoBackup.setSummary(R.string.automatic_backup_disabled);
                autoBackup.setChecked(false);
                // a backup still set for later is called off
                Helper.scheduleNextBackup(this);
                return;
            }
            autoBackup.setChecked(true);
            // The summary date comes from the value Helper.scheduleNextBackup returns, not from
            // the stored next_backup key.
            long next = Helper.scheduleNextBackup(this);
            Date d = new Date(next);
            // The formatter's default locale and style give the date and time text placed into the
            // summary string.
            String dateText = SimpleDateFormat.getDateTimeInstance().format(d);
            autoBackup.setSummary(getString(R.string.automatic_backup_summary, dateText));
        }
    }
}
