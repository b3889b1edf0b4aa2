/*
 * Works out where ROM backups live, and drives creating and listing them. doBackupDialog asks for
 * a name and passes it to doBackup, which writes a recovery script that backs up into
 * getBackupPath and then reboots into recovery through su. The four path methods choose a folder
 * from the recovery type, the Android version and the storage layout. getBackups lists the normal,
 * emulated and external folders in one su shell run, putting a marker line before each listing so
 * the parser knows which folder each entry came from.
 */
package com.koushikdutta.rommanager.nandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemProperties;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.rommanager.ExternalStorageHelper;
import com.koushikdutta.rommanager.Helper;
import com.koushikdutta.rommanager.R;
import com.koushikdutta.rommanager.Settings;
import com.koushikdutta.rommanager.recovery.RecoveryHelper;
import com.koushikdutta.rommanager.scripting.ScriptBuilder;
import com.koushikdutta.su.SuRunner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class NandroidHelper {
    private static final String LOGTAG = "NANDROID";

    /**
     * Shows a name prompt filled in with the current time as yyyy-MM-dd-HH.mm.ss and fully
     * selected, so typing replaces it. Confirming starts the backup unless a backup of that name
     * already exists.
     */
    static public void doBackupDialog(final Activity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        final View layout = View.inflate(activity, R.layout.romname, null);
        final EditText input = (EditText)layout.findViewById(R.id.romname);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss");
        final String timestamp = formatter.format(new Date());
        input.setText(timestamp);
        input.selectAll();

        builder.setIcon(0);
        builder.setTitle(R.string.edit_backup_name);
        builder.setCancelable(true);
        builder.setPositiveButton(android.R.string.ok,
                                  new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, final int which) {
                                          // Spaces become underscores here, as doBackup also does,
                                          // so the existence check looks at the name the backup
                                          // would be written under; "my rom" is checked as
                                          // "my_rom".
                                          String backupName = input.getText().toString().replace(' ', '_');
                                          File newFile = new File(NandroidHelper.getBackupPath(activity), backupName);
                                          if (newFile.exists()) {
                                              Helper.showAlertDialog(activity, R.string.backup_error);
                                          } else {
                                              doBackup(activity, input.getText().toString());
                                          }
                                      }
                                  });
        builder.setView(layout);
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
    
    /**
     * Builds one shell command from the version prefix, a backup into getBackupPath/name and the
     * reboot into recovery appended last, then runs it as root. Any exception while building or
     * running it shows the script error alert instead of propagating.
     */
    static public void doBackup(Context context, String name) {
        try {
            name = name.replace(' ', '_');
            StringBuilder command = new StringBuilder();

            ScriptBuilder scriptBuilder = ScriptBuilder.createScriptBuilder(context);
            Helper.prefixRomManagerVersion(context, scriptBuilder);
            scriptBuilder.backup(String.format("%s/%s", getBackupPath(context), name));
            scriptBuilder.appendToSuCommand(context, command);
            Helper.appendRebootRecovery(context, command);
            
            Helper.runSuCommand(context, command.toString());
        }

        catch (Exception ex) {
            Helper.showAlertDialog(context, R.string.script_error);
            ex.printStackTrace();
        }
    }
    
    /**
     * Chooses the folder that new backups go to. With TWRP it is /sdcard/TWRP/BACKUPS/<serial>.
     * Otherwise it uses the external card when the use_external_storage setting is on and both
     * storages exist, then the emulated storage source on API 17 and up, and
     * /sdcard/talvadex/backup as the last resort.
     */
    public static String getBackupPath(Context context) {
        Settings settings = Settings.getInstance(context);
        final String ret;
        if ("twrp".equals(RecoveryHelper.getRecoveryVersion(context))) {
            String serialno = SystemProperties.get("ro.serialno");
            // A missing serial falls back to the literal NOSERIAL, so the path still ends in a
            // folder.
            if (Helper.isNullOrEmpty(serialno))
                serialno = "NOSERIAL";
            // File joins the parent with the child that starts with a slash into one path, so
            // serial ABC gives /sdcard/TWRP/BACKUPS/ABC.
            ret = new File("/sdcard", "/TWRP/BACKUPS/" + serialno).getAbsolutePath();
        }
        else {
            if (settings.getBoolean("use_external_storage", false) && ExternalStorageHelper.hasInternalAndExternalStorage(context))
                ret = ExternalStorageHelper.getExplicitExternalStorageDirectory() + "/talvadex/backup";
            else if (Build.VERSION.SDK_INT > 16 && Helper.getEmulatedStorageSource() != null)
                ret = Helper.getEmulatedStorageSource() + "/talvadex/backup";
            else
                ret = "/sdcard/talvadex/backup";
        }
        return ret;
    }

    /**
     * Same layout as getBackupPath, but it ignores the storage setting and the Android version and
     * always gives the /sdcard based folder; getBackups lists this folder first.
     */
    public static String getNormalBackupPath(Context context) {
        final String ret;
        if ("twrp".equals(RecoveryHelper.getRecoveryVersion(context))) {
            String serialno = SystemProperties.get("ro.serialno");
            if (Helper.isNullOrEmpty(serialno))
                serialno = "NOSERIAL";
            ret = new File("/sdcard", "/TWRP/BACKUPS/" + serialno).getAbsolutePath();
        }
        else {
            ret = "/sdcard/talvadex/backup";
        }
        return ret;
        
    }
    
    /**
     * Returns null unless the device is on API 17 or later and has an emulated storage source;
     * callers treat null as "skip this location".
     */
    public static String getEmulatedBackupPath(Context context) {
        String ret = null;
        if (Build.VERSION.SDK_INT > 16 && Helper.getEmulatedStorageSource() != null) {
            if ("twrp".equals(RecoveryHelper.getRecoveryVersion(context))) {
                String serialno = SystemProperties.get("ro.serialno");
                if (Helper.isNullOrEmpty(serialno))
                    serialno = "NOSERIAL";
                ret = Helper.getEmulatedStorageSource() + "/TWRP/BACKUPS/" + serialno;
            }
            else {
                ret = Helper.getEmulatedStorageSource() + "/talvadex/backup";
            }
        }
        return ret;
        
    }

    /**
     * Null when the device lacks separate internal and external storage, so getBackups lists the
     * external folder only when one exists.
     */
    public static String getExternalBackupPath(Context context) {
        String ret;
        if (!ExternalStorageHelper.hasInternalAndExternalStorage(context))
            ret = null;
        else if ("twrp".equals(RecoveryHelper.getRecoveryVersion(context))) {
            String serialno = SystemProperties.get("ro.serialno");
            if (Helper.isNullOrEmpty(serialno))
                serialno = "NOSERIAL";
            ret = ExternalStorageHelper.getExplicitExternalStorageDirectory() + "/TWRP/BACKUPS/" + serialno;
        }
        else {
            ret = ExternalStorageHelper.getExplicitExternalStorageDirectory() + "/talvadex/backup";
        }
        return ret;
        
    }
    
    /**
     * Collects backups from every applicable folder; each Backup carries its name, its folder and,
     * when the time parses, its date. When su gives no output, the result is an empty list.
     */
    public static ArrayList<Backup> getBackups(Context context) {
        Log.i(LOGTAG, "Retrieving backup list...");
        for (String key: System.getenv().keySet()) {
            System.out.println("ENV" + key + ": " + System.getenv(key));
        }

        SuRunner runner = new SuRunner();
        File busybox = context.getFileStreamPath("busybox");

        
        String backupPath = getNormalBackupPath(context);
        // /mnt/shell on API 17 and later is taken as the sign of per-user emulated storage, and
        // only then are the migration steps added.
        boolean migratedEmulatedStorage = Build.VERSION.SDK_INT >= 17 && new File("/mnt/shell").exists();
        Log.i(LOGTAG, "Backup path: " + backupPath);
        if (migratedEmulatedStorage) {
            // move backups out of the per-user emulated storage folder
            Log.i(LOGTAG, "Migrating emulated storage...");
            runner.addCommand("if [ -d /data/media/0/talvadex -a ! -d /data/media/talvadex ]; then mv /data/media/0/talvadex /data/media/talvadex ; fi");
            runner.addCommand("if [ -d /data/media/0/talvadex/blobs -a ! -d /data/media/talvadex/blobs ]; then mv /data/media/0/talvadex/blobs /data/media/talvadex/blobs ; fi");
            runner.addCommand("if [ -d /data/media/0/talvadex/backup -a ! -d /data/media/talvadex/backup ]; then mv /data/media/0/talvadex/backup /data/media/talvadex/backup ; fi");
            // Each of the three moves above runs only when its target folder is absent. This loop
            // then moves whatever is still in the old backup folder, which covers the case where
            // the target already existed.
            runner.addCommand("for f in $(ls /data/media/0/talvadex/backup)");
            runner.addCommand("do");
            runner.addCommand("  mv /data/media/0/talvadex/backup/$f /data/media/talvadex/backup");
            runner.addCommand("done");
        }

        // Each echo marker is printed just before its folder's listing. ls -t puts the newest
        // entries first, and -e prints the full date and time that the parser reads.
        runner.addCommand("echo NORMAL_BACKUP_PATH");
        runner.addCommand(String.format("%s ls -t -l -e %s", busybox.getAbsolutePath(), backupPath));

        String emulatedBackup = getEmulatedBackupPath(context);
        if (emulatedBackup != null) {
            Log.i(LOGTAG, "emulatedBackup path: " + emulatedBackup);
            runner.addCommand("echo EMULATED_BACKUP_PATH");
            runner.addCommand(String.format("%s ls -t -l -e %s", busybox.getAbsolutePath(), emulatedBackup));
        }
        
        String externalBackup = getExternalBackupPath(context);
        if (externalBackup != null) {
            Log.i(LOGTAG, "externalBackup path: " + externalBackup);
            runner.addCommand("echo EXTERNAL_BACKUP_PATH");
            runner.addCommand(String.format("%s ls -t -l -e %s", busybox.getAbsolutePath(), externalBackup));
        }

        String result = runner.runSuCommandForOutput(context);
        Log.i(LOGTAG, "Backup list result: " + result);
        if (result == null)
            return new ArrayList<Backup>();
            
        String[] files = result.split("\n");
        
        ArrayList<Backup> ret = new ArrayList<Backup>();
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);
        String curPath = backupPath;
    	for (String file: files) {
    	    if (file.contains("NORMAL_BACKUP_PATH")) {
    	        curPath = backupPath;
    	        continue;
    	    }
    	    if (file.contains("EMULATED_BACKUP_PATH")) {
    	        curPath = emulatedBackup;
    	        continue;
    	    }
    	    if (file.contains("EXTERNAL_BACKUP_PATH")) {
    	        curPath = externalBackup;
    	        continue;
    	    }
    	    // Parsing relies on fixed columns: the date starts at offset 44, and the name starts
    	    // at offset 25 of the remaining text. Shorter lines cannot hold both and are skipped.
    	    if ("".equals(file) || file.length() < 45)
    	        continue;
    		try {
    			file = file.substring(44);
    			Backup backup = new Backup();
    			backup.name = file.substring(25);
    			backup.path = curPath;
    			try {
    				// The pattern EEE MMM dd HH:mm:ss yyyy is exactly 24 characters, which matches
    				// substring(0, 24). A parse failure leaves date null but still keeps the
    				// backup.
    				backup.date = sdf.parse(file.substring(0, 24));
    			}
    			catch (Exception e) {
                    e.printStackTrace();
    			}
    			ret.add(backup);
    		}
    		catch (Exception e){
    		    e.printStackTrace();
    		}
    	}
    	return ret;
    }
}
