/*
 * Handles the finished manifest download: on success the list parses the file, rebuilds its rows
 * and refreshes the adapter, and on failure it shows a manifests-unavailable message. Cancellation
 * follows the list's cancelled flag.
 */
package com.koushikdutta.rommanager;

import android.content.Context;

class DeveloperListCallback implements RequestCallback {
    final DeveloperList list;

    DeveloperListCallback(DeveloperList list) {
        super();
        this.list = list;
    }

    @Override
    public void onError() {
        RomUtils.showMessage((Context) this.list, R.string.manifests_unavailable);
    }

    @Override
    public void onSuccess(String file) {
        this.list.parseManifests(file);
        this.list.buildList();
        this.list.adapter.notifyDataSetChanged();
    }

    @Override
    public boolean isCancelled() {
        return this.list.cancelled;
    }
}
