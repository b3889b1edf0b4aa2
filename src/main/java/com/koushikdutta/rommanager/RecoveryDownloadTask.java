/*
 * Starts a recovery image download and hands the result to RecoveryFlashCallback, along with the
 * recovery's type, touch flag and version. The list view is disabled while this runs. The callback
 * enables it again, and so does this task if starting the download throws.
 */
package com.koushikdutta.rommanager;

class RecoveryDownloadTask implements Runnable {
    RecoveryDownloadTask(RomManager romManager, String url, boolean isTalvaDex, boolean touch, String version) {
        manager = romManager;
        this.url = url;
    	this.isTalvaDex = isTalvaDex;
        this.touch = touch;
    	this.version = version;
    }

    final RomManager manager;
    private final boolean isTalvaDex;
    private final String url;
    private final boolean touch;
    private final String version;

    @Override
    public void run() {
        try {
            // Disabled first; both outcomes in RecoveryFlashCallback, and the catch here, enable
            // it again.
            manager.listView.setEnabled(false);
            RomUtils.beginDownload(url, manager, false, new RecoveryFlashCallback(this, isTalvaDex, touch, version));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            manager.listView.setEnabled(true);
            RomUtils.showMessage(manager, R.string.flash_recovery_error);
        }
    }
}
