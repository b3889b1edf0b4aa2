/*
 * Starts a recovery download from a URL. The touch flag and version are passed on to the callback
 * that handles the finished download.
 */
package com.koushikdutta.rommanager;

class RunnableTask implements Runnable {
    RunnableTask(RomManager manager, String url, boolean touch, String version) {
        this.manager = manager;
        this.url = url;
        this.touch = touch;
        this.version = version;
    }

    final RomManager manager;
    private final String url;
    private final boolean touch;
    private final String version;

    @Override
    public void run() {
        try {
            // The list is disabled first so no other row can be picked while the download runs.
            manager.listView.setEnabled(false);
            RomUtils.beginDownload(url, manager, false, new RecoveryScriptCallback(this, touch, version));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Only this failure path re-enables the list here; on success that is left to the
            // download's callback chain.
            manager.listView.setEnabled(true);
            RomUtils.showMessage(manager, R.string.download_recovery_error);
        }
    }
}
