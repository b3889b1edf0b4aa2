/*
 * Dialog button handler that opens the InstallRom screen with the selected RomPackage in the
 * rompackage extra. Unlike DownloadRomClickListener, it starts no service.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;
import android.content.Intent;

import com.koushikdutta.rommanager.install.RomPackage;

class InstallRomClickListener implements DialogInterface.OnClickListener {
    final RomList romList;
    private final RomPackage romPackage;

    InstallRomClickListener(RomList romList, RomPackage romPackage) {
        this.romList = romList;
        this.romPackage = romPackage;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(romList, InstallRom.class);
        intent.putExtra("rompackage", romPackage);
        romList.startActivity(intent);
    }
}
