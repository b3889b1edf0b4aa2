/*
 * Handles the finished stats download: it reads the file, stores its "result" object on the list,
 * rebuilds the rows and invalidates the adapter so every row rebinds with stats. Download errors
 * do nothing.
 */
package com.koushikdutta.rommanager;

import org.json.JSONObject;

class DeveloperJsonCallback implements RequestCallback {
    final DeveloperList list;

    DeveloperJsonCallback(DeveloperList list) {
        super();
        this.list = list;
    }

    @Override
    public void onError() {
    }

    @Override
    public void onSuccess(String file) {
        try {
            // A read or parse failure, including a missing "result" key, is swallowed and leaves
            // the list's earlier resultJson unchanged.
            String contents = FileUtils.readFile(file);
            JSONObject jsonResult = new JSONObject(contents);
            this.list.resultJson = jsonResult.getJSONObject("result");
            this.list.buildList();
            this.list.adapter.notifyDataSetInvalidated();
        } catch(Exception e) {
        }
    }

    @Override
    public boolean isCancelled() {
        return this.list.cancelled;
    }
}
