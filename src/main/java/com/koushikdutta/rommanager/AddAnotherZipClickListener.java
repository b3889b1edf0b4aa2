/*
 * Handles the add-another-zip button of the install-queue dialog. It reopens the file browser and
 * passes along the zips chosen so far, so the next zip picked can join that list.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;

class AddAnotherZipClickListener implements DialogInterface.OnClickListener {
        final ZipPreferenceClickListener zipClick;
        private final ArrayList zips;

        AddAnotherZipClickListener(ZipPreferenceClickListener zipClick, ArrayList zips) {
            this.zipClick = zipClick;
            this.zips = zips;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The new browser screen gets the ROM package and the current zip list, so a later
            // queue dialog can show every zip picked so far.
            Intent i = new Intent(zipClick.installRom, InstallRom.class);
            i.putStringArrayListExtra("zips", zips);
            i.putExtra("rompackage", zipClick.installRom.romPackage);
            zipClick.installRom.startActivity(i);
        }
    }
