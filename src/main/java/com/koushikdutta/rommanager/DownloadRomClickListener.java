/*
 * Dialog button handler that starts DownloadService with the chosen RomPackage under the
 * rompackage extra, then opens the Downloading screen.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

import com.koushikdutta.rommanager.install.RomPackage;

class DownloadRomClickListener implements DialogInterface.OnClickListener {
    final RomList romList;
    private final RomPackage romPackage;
    DownloadRomClickListener(RomList romList, RomPackage romPackage) {
        this.romList = romList;
        this.romPackage = romPackage;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(romList, DownloadService.class);
        intent.putExtra("rompackage", romPackage);
        // The package travels only in the service intent. The Downloading activity is started with
        // a bare intent.
        romList.startService(intent);

        romList.startActivity(new Intent(romList, Downloading.class));
    }
}
