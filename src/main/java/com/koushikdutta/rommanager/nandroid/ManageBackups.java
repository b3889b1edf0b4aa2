/*
 * Screen that lists nandroid backups and offers an automatic-backup toggle, a download entry, and
 * restore, rename and delete actions for each backup. Automatic-backup state lives in Settings
 * under backup_frequency and next_backup: the toggle's dialogs write these keys, and
 * refreshAutomaticBackupSummary reads them, reschedules through Helper and redraws the toggle
 * item. Backups are fetched on a background thread and added to the list on the foreground thread.
 * Each RomPreference opens an options dialog whose actions run commands as root: a ScriptBuilder
 * restore script followed by a recovery reboot, a quoted mv for rename, and busybox rm -rf or
 * in-process deletion for delete.
 */
package com.koushikdutta.rommanager.nandroid;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;

import com.talvadex.billing.ThreadingRunnable;
import com.koushikdutta.rommanager.ActivityBase;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.ListItem;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;
import com.koushikdutta.su.SuRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ManageBackups extends ActivityBase {
    /**
     * Settings store that holds the two automatic-backup keys and the developer_mode flag checked
     * before a restore.
     */
    Settings mSettings;
    /**
     * The automatic-backup row. onCreate assigns it before the first refreshAutomaticBackupSummary
     * call, which dereferences it, so that call has to stay after addItem.
     */
    ListItem autoBackup;
    
    /**
     * Builds the text shown under a backup's path: the locale's long date format, a space, then
     * the locale's time format, both applied to backup.date.
     */
    private String getDate(Backup backup)
    {
        String date = null;
        if (backup.date != null) {
            date =
                    android.text.format.DateFormat.getLongDateFormat(this).format(
                            (backup.date))
                            + " "
                            + android.text.format.DateFormat.getTimeFormat(this).format(
                                    (backup.date));
        }
        
        // With no date the result is the empty string, so the summary becomes the path followed by
        // a newline and nothing after it.
        if (date == null)
            date = "";
        return date;
    }

    // Wraps a value in single quotes so the shell treats it as one literal argument.
    private static String shellQuote(String value) {
        // Closes the quote, adds an escaped quote, and reopens it, so the name it's becomes
        // 'it'\''s' and the shell reads it back as the single word it's.
        return "'" + value.replace("'", "'\\''") + "'";
    }
    
    /**
     * Makes the toggle row match the stored schedule and calls Helper.scheduleNextBackup on every
     * path, so the scheduled alarm follows the settings after each change.
     */
    void refreshAutomaticBackupSummary() {
        // Without premium, both keys are forced to zero and the row is disabled, so a schedule
        // saved earlier cannot stay active.
        if (!isPremium()) {
            mSettings.setInt("backup_frequency", 0);
            mSettings.setLong("next_backup", 0);

            autoBackup.setEnabled(false);
            autoBackup.setChecked(false);
            autoBackup.setSummary(R.string.premium_only);
            
            // Rescheduling runs after the keys are zeroed, so Helper sees the disabled state.
            Helper.scheduleNextBackup(this);
        }
        else {
            int frequency = mSettings.getInt("backup_frequency", 0);
            long next_backup = mSettings.getLong("next_backup", 0);
            // A zero in either key counts as disabled. For example, frequency 3 with next_backup 0
            // still shows the disabled summary and an unchecked box.
            if (frequency == 0 || next_backup == 0) {
                autoBackup.setSummary(R.string.automatic_backup_disabled);
                autoBackup.setChecked(false);
                // a backup still set for later is called off
                Helper.scheduleNextBackup(this);
            }
            else {
                autoBackup.setChecked(true);
                // The summary shows the time that scheduleNextBackup returns, not the raw stored
                // next_backup value.
                long next = Helper.scheduleNextBackup(this);
    
                Date d = new Date(next);
                String s = SimpleDateFormat.getDateTimeInstance().format(d);
                autoBackup.setSummary(getString(R.string.automatic_backup_summary, s));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSettings = Settings.getInstance(this);

        // The field is assigned inline because the anonymous class below refers to autoBackup from
        // inside its own click handlers.
        addItem(R.string.backup, autoBackup = new ListItem(this, R.string.automatic_backup, R.string.automatic_backup_disabled, R.drawable.manage_restore) {
            {
                // Instance initializer of the anonymous ListItem; it turns the row into a checkbox
                // item when the row is built.
                setCheckboxVisible(true);
            }
            
            // The value saved on OK; its list entry, mFrequency - 1, is preselected. Choosing entry
            // which stores which + 1, so entry 2 stores 3.
            int mFrequency = 3;
            @Override
            public void onClick(View view) {
                super.onClick(view);
                // The checkbox state read after super.onClick picks the path: checked starts the
                // time and frequency dialogs, and unchecked clears both keys.
                if (autoBackup.getChecked()) {
                    // The picker opens at 0:00 in 12-hour mode. Its listener captures the chosen
                    // hour and minute as finals for the frequency dialog's OK handler.
                    TimePickerDialog timePicker = new TimePickerDialog(ManageBackups.this, new TimePickerDialog.OnTimeSetListener() {
                        // Guards onTimeSet so that one picker can open the frequency dialog at
                        // most once.
                        boolean invoked = false;
                        
                        @Override
                        public void onTimeSet(TimePicker view, final int hourOfDay, final int minute) {
                            if (invoked)
                                return;
                            
                            invoked = true;
                            
                            // Second step: pick how often to back up. Nothing is saved until OK is
                            // pressed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            builder.setCancelable(true);
                            builder.setTitle(R.string.automatic_backup_frequency);
                            // Cancel only unchecks the row. Both keys keep their previous values.
                            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    autoBackup.setChecked(false);
                                }
                            });
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // OK saves the frequency, then turns today's date at the
                                    // picked time, with seconds zeroed, into the first backup time
                                    // in milliseconds.
                                    mSettings.setInt("backup_frequency", mFrequency);
                                    
                                    Date d = new Date();
                                    d.setHours(hourOfDay);
                                    d.setMinutes(minute);
                                    d.setSeconds(0);
                                    long ms = d.getTime();
                                    // If that time has already passed, the first backup moves
                                    // forward one day: choosing 02:00 at 15:00 schedules 02:00
                                    // tomorrow.
                                    if (ms < System.currentTimeMillis())
                                        ms += AlarmManager.INTERVAL_DAY;
                                    mSettings.setLong("next_backup", ms);
                                    
                                    // Both keys are now nonzero, so this refresh takes the enabled
                                    // branch and checks the box again after the picker's dismiss
                                    // handler cleared it.
                                    refreshAutomaticBackupSummary();
                                }
                            });
                            // Preselected entry is mFrequency - 1, so the default 3 highlights
                            // entry 2.
                            builder.setSingleChoiceItems(R.array.automatic_backup_frequencies, mFrequency - 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mFrequency = which + 1;
                                }
                            });
                            builder.create().show();
                        }
                    }, 0, 0, false);
                    timePicker.setTitle(R.string.automatic_backup_time);
                    
                    // Any dismissal of the picker, whether a time was set or not, unchecks the
                    // row. Only a confirmed frequency dialog checks it again through
                    // refreshAutomaticBackupSummary.
                    timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            autoBackup.setChecked(false);
                        }
                    });
                    
                    timePicker.show();
                }
                else {
                    // Unchecking the row zeroes both keys before the refresh, so the refresh shows
                    // the disabled summary and reschedules with nothing pending.
                    mSettings.setInt("backup_frequency", 0);
                    mSettings.setLong("next_backup", 0);
                    refreshAutomaticBackupSummary();
                }
            }
        });
        // Syncs the row with stored settings when the screen opens, which includes the premium
        // downgrade path.
        refreshAutomaticBackupSummary();

        
        // Opens NandroidServerActivity with the extra start=true.
        addItem(R.string.backup, new ListItem(this, R.string.download_backups, R.string.download_backups_summary, R.drawable.download_rom) {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ManageBackups.this, NandroidServerActivity.class);
                intent.putExtra("start", true);
                startActivity(intent);
            }
        });

        // Collect backups and populate the screen.
        ThreadingRunnable.background(new ThreadingRunnable() {
            @Override
            public void run() {
                // NandroidHelper.getBackups is called off the UI thread. Only the finished list is
                // passed to the foreground block.
                final ArrayList<Backup> backups = NandroidHelper.getBackups(ManageBackups.this);
                
                // List changes are posted to the foreground because items are added to the
                // screen's views.
                foreground(new Runnable() {
                    @Override
                    public void run() {
                        // Creates the section header before any backup rows are added, so the
                        // section exists even when the list is empty.
                        ensureHeader(R.string.manage_and_restore_backups);
                        for (Backup backup: backups) {
                            RomPreference p = new RomPreference(backup);
                            addItem(R.string.manage_and_restore_backups, p);
                        }
                        
                        // When no rows were added, one placeholder item with no summary is shown
                        // in their place.
                        if (getSectionItemCount(R.string.manage_and_restore_backups) == 0) {
                            addItem(R.string.manage_and_restore_backups, new ListItem(ManageBackups.this, R.string.no_backups_found, 0, R.drawable.reboot_rec));
                        }
                    }
                });
            }
        });
    }


    /**
     * List row for one backup. A click opens the restore, rename and delete menu for that backup's
     * directory.
     */
    class RomPreference extends ListItem {
        Backup backup;
        public RomPreference(Backup backup) {
            // Title is the backup name. The summary is the parent path, a newline, then getDate's
            // text, which may be empty.
            super(ManageBackups.this, backup.name, backup.path + "\n" + getDate(backup), R.drawable.rom_update);
            this.backup = backup;
        }
        
        @Override
        public void onClick(View view) {
            super.onClick(view);
            
            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
            // The backup's own directory, path plus name. Restore checks and delete both act on
            // it.
            final File file = new File(backup.path + "/" + backup.name);
            builder.setTitle(backup.name);
            
            builder.setItems(R.array.manage_options, new DialogInterface.OnClickListener() {
                // Name of a backup of the current ROM to take before restoring. It stays null
                // unless the user chooses to back up first in developer mode, and only then does
                // the script add a backup step.
                String mBackupName;
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // which is the position chosen in R.array.manage_options: 0 runs restore, 1
                    // runs rename, 2 runs delete.
                    switch (which) {
                        case 0: {
                            // A directory path containing a space stops the restore here with the
                            // no_spaces message, before any script is built.
                            if (file.getAbsolutePath().contains(" ")) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                                builder.setTitle(R.string.restore);
                                builder.setMessage(R.string.no_spaces);
                                builder.setPositiveButton(android.R.string.ok, null);
                                builder.create().show();
                                return;
                            }
                            
                            // On API 16 and below, a restore also needs nandroid.md5 inside the
                            // backup directory. Without it, the no_md5 message is shown and
                            // nothing runs.
                            if (Build.VERSION.SDK_INT <= 16) {
                                File md5 = new File(file, "nandroid.md5");
                                if (!md5.exists()) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                                    builder.setTitle(R.string.restore);
                                    builder.setMessage(R.string.no_md5);
                                    builder.setPositiveButton(android.R.string.ok, null);
                                    builder.create().show();
                                    return;
                                }
                            }
                            
                            // Five partition flags, all true by default, passed in order to
                            // ScriptBuilder.restore. Only the developer-mode options dialog can
                            // change them.
                            final boolean [] restoreDefaults = { true, true, true, true, true };
                            
                            // Final confirmation and script run. It is shared by the direct path
                            // and by both answers to the back-up-first question, so each route
                            // ends in the same confirm dialog.
                            final Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    // The event is recorded when the confirm dialog opens, before
                                    // the user accepts or cancels.
                                    trackEvent("Nandroid", "Restore", "Restore");
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                                    builder.setIcon(0);
                                    builder.setTitle(R.string.restore);
                                    builder.setMessage(R.string.confirm_restore);
                                    builder.setCancelable(true);
                                    builder.setNegativeButton(android.R.string.cancel, null);
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Collects the full root command: the script commands
                                            // from ScriptBuilder, then the reboot-to-recovery
                                            // command.
                                            StringBuilder sbuilder = new StringBuilder();
                                            
                                            ScriptBuilder scriptBuilder = ScriptBuilder.createScriptBuilder(ManageBackups.this);
                                            Helper.prefixRomManagerVersion(ManageBackups.this, scriptBuilder);
                                            
                                            // The backup step is added before the restore step, so
                                            // the current ROM is saved before it is overwritten.
                                            // Spaces become underscores, so my rom is saved as
                                            // my_rom under the backup path.
                                            if (mBackupName != null) {
                                                String safename = mBackupName.replace(' ', '_');
                                                scriptBuilder.backup(String.format("%s/%s", NandroidHelper.getBackupPath(ManageBackups.this), safename));
                                            }
                                            
                                            // Restores from path/name, with the five partition
                                            // flags in the order of R.array.restore_partitions.
                                            scriptBuilder.restore(String.format("%s/%s", backup.path, backup.name), restoreDefaults[0], restoreDefaults[1], restoreDefaults[2], restoreDefaults[3], restoreDefaults[4]);
                                            
                                            // The script is written into sbuilder first and the
                                            // recovery reboot is appended after it. The reboot is
                                            // what makes recovery run the script.
                                            scriptBuilder.appendToSuCommand(ManageBackups.this, sbuilder);
                                            Helper.appendRebootRecovery(ManageBackups.this, sbuilder);
                                            
                                            try {
                                                // Any exception while running the root command is
                                                // printed and reported with the script_error dialog.
                                                // No retry is made.
                                                Helper.runSuCommand(ManageBackups.this, sbuilder.toString());
                                            }
                                            catch (Exception e) {
                                                e.printStackTrace();
                                                Helper.showAlertDialog(ManageBackups.this, R.string.script_error);
                                            }
                                        }
                                    });
                                    builder.create().show();
                                }
                            };

                            // Outside developer mode the restore goes straight to confirmation
                            // with all five partitions and no backup step.
                            if (!mSettings.getBoolean("developer_mode", false)) {
                                runnable.run();
                                return;
                            }

                            AlertDialog.Builder restoreOptions = new AlertDialog.Builder(ManageBackups.this);
                            restoreOptions.setIcon(android.R.drawable.ic_dialog_alert);
                            restoreOptions.setTitle(R.string.restore_options);
                            // The dialog is given restoreDefaults as its checked array, and the
                            // restore script later reads the flags from that same array. The click
                            // listener itself does nothing.
                            restoreOptions.setMultiChoiceItems(R.array.restore_partitions, restoreDefaults, new DialogInterface.OnMultiChoiceClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                }
                            });
                            restoreOptions.setNegativeButton(android.R.string.cancel, null);
                            restoreOptions.setCancelable(true);
                            // Accepting the partition choices leads to a yes or no question about
                            // backing up the current ROM before the restore.
                            restoreOptions.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                                    builder.setMessage(R.string.backup_current_rom_question);
                                    builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                                            View layout = View.inflate(ManageBackups.this, R.layout.romname, null);
                                            final EditText input = (EditText)layout.findViewById(R.id.romname);
                                            // The proposed backup name is the current time in the
                                            // pattern yyyy-MM-dd-HH.mm.ss, selected so the user
                                            // can type over it.
                                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
                                            String timestamp = formatter.format(new Date());
                                            input.setText(timestamp);
                                            input.selectAll();
                                            builder.setIcon(0);
                                            builder.setTitle(R.string.edit_backup_name);
                                            builder.setCancelable(true);
                                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Stores the typed name for the confirm step.
                                                    // Cancelling this dialog runs nothing, so no restore
                                                    // happens on that path.
                                                    mBackupName = input.getText().toString();
                                                    runnable.run();
                                                }
                                            });
                                            builder.setView(layout);
                                            builder.create().show();
                                        }
                                    });
                                    // No skips the backup step: mBackupName stays as it was and
                                    // the restore confirmation opens.
                                    builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            runnable.run();
                                        }
                                    });
                                    builder.create().show();
                                }
                            });
                            restoreOptions.create().show();
                            break;
                        }
                        
                        // Rename: the dialog is prefilled with the current name, and the directory
                        // is moved within the same parent path as root.
                        case 1: {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            View layout = View.inflate(ManageBackups.this, R.layout.romname, null);
                            
                            final EditText input = (EditText)layout.findViewById(R.id.romname);
                            input.setText(backup.name);
                            input.selectAll();
                            
                            builder.setIcon(0);
                            builder.setTitle(R.string.edit_backup_name);
                            builder.setCancelable(true);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An unchanged name runs nothing. Otherwise spaces become
                                    // underscores, so new name is moved to new_name.
                                    if (!input.getText().toString().equals(backup.name)) {
                                        String to = input.getText().toString().replace(' ', '_');
                                        
                                        SuRunner runner = new SuRunner();
                                        // Both paths are shell-quoted, and exit $? makes the su
                                        // run end with mv's status. Any nonzero result counts as a
                                        // failure.
                                        runner.addCommand(String.format("mv %s %s ; exit $?", shellQuote(backup.path + "/" + backup.name), shellQuote(backup.path + "/" + to)));
                                        if (runner.runSuCommandForResult(ManageBackups.this) != 0) {
                                            Helper.showAlertDialog(ManageBackups.this, R.string.rename_backup_error);
                                        }
                                        else {
                                            // Only after a zero exit is the in-memory name updated
                                            // and setTitle called with the new name.
                                            backup.name = to;
                                            setTitle(to);
                                        }
                                    }
                                }
                            });
                            builder.setView(layout);
                            builder.create().show();

                            break;
                        }
                        // Delete: after confirmation, the backup directory is removed and its row
                        // disappears from the list.
                        case 2: {
                            // confirm delete
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            builder.setTitle(R.string.confirm_delete_backup);
                            builder.setCancelable(true);
                            builder.setIcon(0);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Above API 16, where /mnt/shell holds the per-user storage,
                                    // deletion runs through su with the app's busybox. Otherwise
                                    // the directory is deleted in-process.
                                    if (android.os.Build.VERSION.SDK_INT > 16 && new File("/mnt/shell").exists()) {
                                        SuRunner runner = new SuRunner();
                                        // The busybox binary is expected in the app's private
                                        // files directory. Its absolute path is put at the front
                                        // of the rm command.
                                        File busybox = getFileStreamPath("busybox");
                                        runner.addCommand(String.format("%s rm -rf %s ; exit $?", busybox.getAbsolutePath(), shellQuote(file.getAbsolutePath())));
                                        if (runner.runSuCommandForResult(ManageBackups.this) != 0) {
                                            Helper.showAlertDialog(ManageBackups.this, R.string.remove_backup_error);
                                            return;
                                        }
                                    } else if (!Helper.deleteDirectory(file)) {
                                        Helper.showAlertDialog(ManageBackups.this, R.string.remove_backup_error);
                                        return;
                                    }
                                    
                                    // The row is removed only after a successful delete. Both
                                    // failure branches return before reaching this line.
                                    removeItem(RomPreference.this);
                                }
                            });
                            builder.create().show();
                            break;
                        }
                    }
                }
            });
            builder.create().show();
        }
    }
}
