/*
 * Replaces RomList's romListJson with the result object from the downloaded file, then invalidates
 * the adapter so the list redraws from the new data. If parsing fails, the old romListJson stays
 * and the adapter is not invalidated. Errors are ignored.
 */
package com.koushikdutta.rommanager;

import org.json.JSONObject;

class RomListUpdateCallback implements DownloadProgressCallback {
    RomListUpdateCallback(RomList romList) {
        this.romList = romList;
    }
    final RomList romList;
    public boolean isActive() {
        return romList.active;
    }
    public void onResponse(String filename) {
        try {
            romList.romListJson = new JSONObject(FileUtils.readFile(filename)).getJSONObject("result");
            romList.adapter.notifyDataSetInvalidated();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    public void onError() {
    }
}
