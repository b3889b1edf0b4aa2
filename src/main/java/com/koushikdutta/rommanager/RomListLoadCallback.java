/*
 * Download callback that passes the result straight to RomList.loadRomList and shows a
 * ROMs-unavailable message on error. isActive mirrors the RomList's active flag.
 */
package com.koushikdutta.rommanager;

class RomListLoadCallback implements DownloadProgressCallback {
    RomListLoadCallback(RomList romList) {
        this.romList = romList;
    }
    final RomList romList;
    public boolean isActive() {
        return romList.active;
    }
    public void onResponse(String result) {
        romList.loadRomList(result);
    }
    public void onError() {
        RomUtils.showMessage(romList, R.string.roms_unavailable);
    }
}
