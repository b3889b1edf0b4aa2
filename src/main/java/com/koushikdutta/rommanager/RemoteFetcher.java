package com.koushikdutta.rommanager;

import android.app.Activity;

/**
 * Downloads for the cloud screens, through the app's one download path.
 */
class RemoteFetcher {
    static void fetch(String[] urls, Activity activity, boolean useCache, String destination, boolean sendRegistrationId, DownloadProgressCallback callback) {
        Helper.beginDownload(urls, activity, useCache, destination, sendRegistrationId, callback);
    }
}
