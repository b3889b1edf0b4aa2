/*
 * Reads the downloaded account list as JSON and adds each backup whose device field matches this
 * device to the current-device section, showing its name and a localized date and time. A file
 * that cannot be read or parsed shows the same no-connection message as a failed download.
 */
package com.koushikdutta.rommanager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.DateFormat;
import java.util.Date;

/**
 * Lists the cloud backups of one device from the account's list.
 */
class FetchCallback implements DownloadProgressCallback {
    final CloudBackups activity;
    private final String device;

    FetchCallback(CloudBackups activity, String device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onSuccess(String filename) {
        try {
            JSONArray backups = new JSONObject(FileUtils.readFile(filename)).getJSONArray("backups");
            for (int i = 0; i < backups.length(); i++) {
                JSONObject backup = backups.getJSONObject(i);
                // Entries for other devices are skipped without any message.
                if (!backup.optString("device").equals(device))
                    continue;
                // The date field is taken as milliseconds since the epoch, as the Date constructor
                // reads it.
                String date = DateFormat.getDateTimeInstance().format(new Date(backup.optLong("date")));
                activity.addItem(R.string.backups_for_current_device, new ListItem(activity, backup.optString("name"), date));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            Helper.showMessage(activity, R.string.no_connection);
        }
    }

    @Override
    public void onFailure() {
        Helper.showMessage(activity, R.string.no_connection);
    }

    @Override
    public boolean isInitialized() {
        // Through DownloadProgressCallback's default isCancelled, a destroyed screen reads as a
        // cancelled download.
        return activity.destroyed;
    }
}
