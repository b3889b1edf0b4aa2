/*
 * Stores the server's reply to a rating change as the owner's cachedRatings, which later rating
 * and comment checks read.
 */
package com.koushikdutta.rommanager;

import org.json.JSONObject;

class RatingCallback implements DownloadProgressCallback {
    final RatingChangeListener owner;

    RatingCallback(RatingChangeListener owner) {
        this.owner = owner;
    }

    public boolean isActive() {
        return owner.owner.list.active;
    }
    public void onResponse(String filename) {
        try {
            owner.owner.cachedRatings = new JSONObject(FileUtils.readFile(filename)).getJSONObject("result");
        }
        catch (Exception ex) {
            // Any read or parse failure is reported as a login problem, and cachedRatings keeps
            // its earlier value.
            RomUtils.showMessage(owner.owner.list, R.string.login_required);
        }
    }
    public void onError() {
    }
}
