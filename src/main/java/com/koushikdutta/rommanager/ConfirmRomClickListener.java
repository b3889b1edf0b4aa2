/*
 * Dialog button handler that installs the ROM described by the stored info and options through
 * RomList.installRom, whichever button fired.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

import org.json.JSONObject;

class ConfirmRomClickListener implements DialogInterface.OnClickListener {
    final RomList romList;
    private final JSONObject romInfo;
    private final JSONObject romOptions;
    ConfirmRomClickListener(RomList romList, JSONObject romInfo, JSONObject romOptions) {
        this.romList = romList;
        this.romInfo = romInfo;
        this.romOptions = romOptions;
    }

    public void onClick(DialogInterface dialog, int which) {
        romList.installRom(romInfo, romOptions);
    }
}
