/*
 * Click handler for a folder entry in the file browser. It opens another InstallRom screen on that
 * folder and passes along the ROM package and the zips picked so far.
 */
package com.koushikdutta.rommanager;

import android.content.Intent;
import android.preference.Preference;

import java.io.File;

class InstallRomPreferenceListener implements Preference.OnPreferenceClickListener {
        final InstallRom installRom;
        private final File file;

        InstallRomPreferenceListener(InstallRom installRom, File file) {
            this.installRom = installRom;
            this.file = file;
        }
        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent i = new Intent(installRom, InstallRom.class);
            i.putExtra("rompackage", installRom.romPackage);
            i.putExtra("path", file.getAbsolutePath());
            i.putStringArrayListExtra("zips", installRom.zipFiles);
            // a folder opened while picking picks for the same caller
            if (InstallRom.PICK.equals(installRom.getIntent().getAction()))
                i.setAction(InstallRom.PICK).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            
            // In pick mode the forward-result flag hands the new screen's result straight to the
            // activity that started this one, so any depth of nested folders still answers the
            // original caller.
            installRom.startActivity(i);
            return true;
        }
    }
