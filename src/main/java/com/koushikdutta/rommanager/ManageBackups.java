/*
 * Builds a preference list of backup folders and attaches a chain of dialogs to each entry for
 * acting on that folder. onCreate scans the backup root once and creates one RomPreference per
 * subdirectory. Each click handler rebuilds the folder path from the entry's current title.
 * Restore checks the path, asks for confirmation and hands a generated script plus a
 * reboot-to-recovery command to a superuser call. In developer mode it first offers a choice of
 * partitions. Rename and delete change the folder on disk, then update or drop the entry.
 */
package com.koushikdutta.rommanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.rommanager.scripting.ScriptBuilder;

import java.io.File;

/**
 * Lists each backup directory under /sdcard/talvadex/backup as a RomPreference whose title is
 * the directory name. Tapping an entry offers restore, rename or delete.
 */
public class ManageBackups extends AnalyticsActivity {
    /**
     * Keeps no state of its own beyond the inherited title, so the title is the only link between
     * an entry and its folder.
     */
    class RomPreference extends Preference {
        public RomPreference(Context context) {
            super(context);
        }

        @Override
        protected void onClick() {
            super.onClick();

            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);

            String romName1 = getTitle().toString();
            final String romName = romName1;
            // For example, the title "nightly_1" resolves to /sdcard/talvadex/backup/nightly_1.
            // romName and file are final so the nested listeners below can capture them.
            final File file = new File("/sdcard/talvadex/backup", romName);

            builder.setTitle(romName1);
            // The chosen index picks the action: 0 restores, 1 renames and 2 deletes. Any other
            // index falls through the switch and does nothing.
            builder.setItems(R.array.manage_options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0: {
                        // restore
                        if (file.getAbsolutePath().contains(" ")) {
                            // A path containing a space stops here with the no_spaces message
                            // before any script is built. A folder named "my backup" can never be
                            // restored until it is renamed.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            builder.setTitle(R.string.restore);
                            builder.setMessage(R.string.no_spaces);
                            builder.setPositiveButton(android.R.string.ok, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }

                        else if (!new File(file, "nandroid.md5").exists()) {
                            // The folder must also contain a nandroid.md5 file; without one the
                            // user sees no_md5 and nothing runs.
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            builder.setTitle(R.string.restore);
                            builder.setMessage(R.string.no_md5);
                            builder.setPositiveButton(android.R.string.ok, null);
                            AlertDialog alert = builder.create();
                            alert.show();
                            return;
                        }
                        
                        // Holds one flag per entry of R.array.restore_partitions, in order, all
                        // starting true. They become the five boolean arguments to restore, so
                        // outside developer mode every flag stays true.
                        final boolean[] restoreDefaults = {
                            true,
                            true,
                            true,
                            true,
                            true
                        };

                        // Wraps the final confirmation so the direct path and the options-dialog
                        // path share it. The tracking event is sent when the confirm dialog opens,
                        // before the user answers.
                        final Runnable runnable = new Runnable() {
                            public void run() {
                                trackEvent("Nandroid", "Restore", "Restore");

                                AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);

                                builder.setIcon(0);
                                builder.setTitle(R.string.restore);
                                builder.setMessage(R.string.confirm_restore);
                                builder.setCancelable(true);
                                builder.setNegativeButton(android.R.string.cancel, null);
                                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        StringBuilder sbuilder = new StringBuilder();

                                        // The script starts with the version prefix, then the
                                        // restore of backup root plus romName. appendToSuCommand
                                        // writes it into sbuilder, and the reboot command is
                                        // appended after it, so one superuser call restores and
                                        // then reboots into recovery.
                                        ScriptBuilder scriptBuilder = ScriptBuilder.createScriptBuilder(ManageBackups.this);
                                        Helper.prefixRomManagerVersion(ManageBackups.this, scriptBuilder);
                                        scriptBuilder.restore(String.format("%s/%s", "/sdcard/talvadex/backup", romName), restoreDefaults[0], restoreDefaults[1], restoreDefaults[2], restoreDefaults[3], restoreDefaults[4]);
                                        scriptBuilder.appendToSuCommand(ManageBackups.this, sbuilder);
                                        Helper.appendRebootRecovery(ManageBackups.this, sbuilder);
                                        try {
                                            // If the superuser call throws, the trace is printed
                                            // and script_error is shown instead.
                                            Helper.runSuCommand(ManageBackups.this, sbuilder.toString());
                                        }
                                        catch (Exception e) {
                                            e.printStackTrace();
                                            Helper.showAlertDialog(ManageBackups.this, R.string.script_error);
                                            return;
                                        }
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();

                            }
                        };

                        // developer_mode defaults to false, so most users go straight to the
                        // confirm dialog with all partitions selected.
                        if (!mSettings.getBoolean("developer_mode", false)) {
                            runnable.run();
                            return;
                        }
                        // show a multichoice dialog box
                        AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);
                        builder.setTitle(R.string.restore_options);
                        // The checkboxes start from restoreDefaults, the same array the runnable
                        // reads when it builds the restore call.
                        builder.setMultiChoiceItems(R.array.restore_partitions, restoreDefaults, new DialogInterface.OnMultiChoiceClickListener() {
                            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                                
                            }
                        });
                        builder.setNegativeButton(android.R.string.cancel, null);
                        builder.setCancelable(true);
                        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // In developer mode, OK here only opens the confirm dialog, so the
                                // restore needs two confirmations.
                                runnable.run();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        break;
                    }
                    case 1: {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            View layout = View.inflate(ManageBackups.this, R.layout.romname, null);
                            final EditText input = (EditText) layout.findViewById(R.id.romname);
                            // Pre-fills the editor with the current name and selects it all, so
                            // typing replaces it outright.
                            input.setText(getTitle());
                            input.selectAll();

                            builder.setIcon(0);
                            builder.setTitle(R.string.edit_backup_name);
                            builder.setCancelable(true);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Text identical to the current name is a no-op: no rename and
                                    // no title change.
                                    if (input.getText().toString().equals(romName))
                                        return;

                                    // Spaces become underscores, for example "my rom" becomes
                                    // "my_rom", so a renamed folder passes the restore check for
                                    // spaces.
                                    String newName = input.getText().toString().replace(' ', '_');
                                    final File newFile = new File("/sdcard/talvadex/backup", newName);
                                    // If renameTo fails, for example because the target name
                                    // already exists or the folder is gone, an error is shown and
                                    // the title keeps the old name.
                                    if (!file.renameTo(newFile)) {
                                        Helper.showAlertDialog(ManageBackups.this, R.string.rename_backup_error);
                                        return;
                                    }

                                    // the title must match the directory name on disk
                                    setTitle(newName);
                                }
                            });
                            builder.setView(layout);
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        break;
                    case 2: {
                            // delete
                            AlertDialog.Builder builder = new AlertDialog.Builder(ManageBackups.this);
                            builder.setTitle(R.string.confirm_delete_backup);
                            builder.setCancelable(true);
                            builder.setIcon(0);
                            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // If deleteDirectory reports failure, an error is shown and
                                    // the entry stays in the list.
                                    if (!Helper.deleteDirectory(file)) {
                                        Helper.showAlertDialog(ManageBackups.this, R.string.remove_backup_error);
                                        return;
                                    }

                                    // The entry is dropped from the screen only after the folder
                                    // is gone from disk.
                                    getPreferenceScreen().removePreference(RomPreference.this);
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                        break;
                    }
                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        }
    }
    
    Settings mSettings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Loaded before the list exists, so mSettings is set before any click can read
        // developer_mode.
        mSettings = Settings.getInstance(this);
        
        // populate the list
        File backupDirectory = new File("/sdcard/talvadex/backup");
        // listFiles returns null when the directory is missing or unreadable. In that case no
        // preference screen is set at all.
        File[] roms = backupDirectory.listFiles();
        
        if (roms != null) {
            PreferenceScreen preferences = getPreferenceManager().createPreferenceScreen(this);
            setPreferenceScreen(preferences);
            
            for (File rom : roms) {
                // Plain files at the backup root are skipped, so only folders become entries.
                if (!rom.isDirectory())
                    continue;
                String name = rom.getName();
                RomPreference p = new RomPreference(this);
                p.setTitle(name);
                preferences.addPreference(p);
            }
        }
    }
}
