/*
 * Preference-list file browser for picking zips. It lists the folder given by the "path" extra, or
 * /sdcard, showing visible subfolders first and then visible .zip files, each group sorted by its
 * own comparator. Folder entries and zip entries get different click listeners, and the rompackage
 * and zips extras are kept in fields for them.
 */
package com.koushikdutta.rommanager;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.koushikdutta.rommanager.install.RomPackage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class InstallRom extends AnalyticsActivity {
    /** Started with this action, the screen hands the picked zip back as the "file" extra. */
    public static final String PICK = "com.koushikdutta.rommanager.PICK";

    RomPackage romPackage;
    ArrayList zipFiles;
    
    SettingsDb settings;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = SettingsDb.getInstance(this);

        ArrayList<File> files = new ArrayList<File>();

        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

        setPreferenceScreen(root);
        
        File dir = null;
        

        romPackage = getIntent().getParcelableExtra("rompackage");
        zipFiles = getIntent().getStringArrayListExtra("zips");
        if (zipFiles == null)
            zipFiles = new ArrayList<String>();

        String path = getIntent().getStringExtra("path");
        if (path == null)
            path = "/sdcard";
            
        dir = new File(path);

        // listFiles() returns null for a missing or unreadable directory
        File[] listing = dir.listFiles();
        if (listing == null)
            listing = new File[0];
        
        if (dir != null) {
            for (File file: listing) {
                // Names starting with a dot are hidden, and folders get a trailing slash, for
                // example "roms/".
                if (file.isDirectory() && !file.getName().startsWith(".")) {
                    files.add(file);
                }
            }
        }

        Collections.sort(files, new FileNameComparator(this));

        for (File file: files) {
            Preference p = new Preference(this);
            p.setTitle(file.getName() + "/");
            root.addPreference(p);
            p.setOnPreferenceClickListener(new InstallRomPreferenceListener(this, file));
        }
        
        // The same list is reused for zips, so it is cleared after the folder preferences are
        // added.
        files.clear();
        
        for (File file: listing) {
            // The .zip test is case-sensitive, so "update.ZIP" is not listed.
            if (!file.isDirectory() && !file.getName().startsWith(".") && file.getName().endsWith(".zip")) {
                files.add(file);
            }
        }

        Collections.sort(files, new SortedFileNameComparator(this));

        for (File f: files) {
            Preference p = new Preference(this);
            p.setTitle(f.getName());
            root.addPreference(p);
            p.setOnPreferenceClickListener(new ZipPreferenceClickListener(this, f));
        }
    }

}
