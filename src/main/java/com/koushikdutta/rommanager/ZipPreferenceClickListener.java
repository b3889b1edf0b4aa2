/*
 * Click handler for a zip file in the browser. It rejects paths with spaces, returns the path to
 * the caller in pick mode, and otherwise adds the file to the zips already chosen. Unless both the
 * developer_mode and is_talvadex settings are on, it prompts for reboot and install right away.
 * With both on, it shows a queue dialog listing the zip names, with buttons to install, add
 * another zip, or cancel. Every path returns true, marking the click handled.
 */
package com.koushikdutta.rommanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.Preference;

import java.io.File;
import java.util.ArrayList;

class ZipPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final InstallRom installRom;
    private final File file;

    ZipPreferenceClickListener(InstallRom installRom, File file) {
        this.installRom = installRom;
        this.file = file;
    }
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String filePath = file.getAbsolutePath();
        
        // A path with a space gets a message and nothing else, and this check runs before pick
        // mode.
        if (filePath.contains(" ")) {
            AlertDialog.Builder noSpacesDialog = new AlertDialog.Builder(installRom);
            noSpacesDialog.setTitle(R.string.install_rom);
            noSpacesDialog.setMessage(R.string.no_spaces);
            noSpacesDialog.setPositiveButton(android.R.string.ok, null);
            noSpacesDialog.create().show();
            return true;
        }
        
        // In pick mode the path is returned as the file extra of an OK result and the screen
        // closes.
        if (InstallRom.PICK.equals(installRom.getIntent().getAction())) {
            installRom.setResult(Activity.RESULT_OK, new Intent().putExtra("file", filePath));
            installRom.finish();
            return true;
        }

        // Works on a copy, so installRom.zipFiles is left unchanged; the clicked file goes last.
        ArrayList zips = new ArrayList(installRom.zipFiles);
        zips.add(filePath);
            
        // Both settings default to false, so the queue dialog appears only when both are set.
        boolean queueInstallEnabled = installRom.settings.getBoolean("developer_mode", false) && installRom.settings.getBoolean("is_talvadex", false);
        if (!queueInstallEnabled) {
            RomUtils.promptRebootInstall(installRom, zips, false);
            installRom.trackEvent("Install", "SD Card", "SD Card");
            return true;
        }
        
        AlertDialog.Builder installDialogBuilder = new AlertDialog.Builder(installRom);
        installDialogBuilder.setTitle(R.string.install_queue);
        installDialogBuilder.setPositiveButton(android.R.string.ok, new QueueInstallClickListener(this, zips));
        installDialogBuilder.setNegativeButton(android.R.string.cancel, null);
        installDialogBuilder.setNeutralButton(R.string.add_another_zip, new AddAnotherZipClickListener(this, zips));
        
        // The message lists file names only, one per line, in install order. Example: a/rom.zip
        // and b/gapps.zip appear as rom.zip and gapps.zip.
        StringBuilder zipNamesBuilder = new StringBuilder();
        for (String zip: (ArrayList<String>)zips)
            zipNamesBuilder.append(new File(zip).getName()).append("\n");
        installDialogBuilder.setMessage(zipNamesBuilder.toString());
        installDialogBuilder.create().show();
        
        return true;
    }
}
