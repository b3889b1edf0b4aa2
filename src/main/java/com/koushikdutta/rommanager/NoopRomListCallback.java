/*
 * Download callback that ignores both results and errors. It only reports the RomList screen's
 * active flag.
 */
package com.koushikdutta.rommanager;

class NoopRomListCallback implements DownloadProgressCallback {
    NoopRomListCallback(RomList romList) {
        this.romList = romList;
    }
    final RomList romList;
    public boolean isActive() {
        return romList.active;
    }
    public void onResponse(String result) {
    }
    public void onError() {
    }
}
