/*
 * Flashes a downloaded recovery image through a shell command and records the result. onSuccess
 * builds the command in order: drop caches, open the talvadex media folder, an optional erase, a
 * flash step taken from a settings template or the bundled flash_image binary, then sync. A
 * nonzero exit counts as failure. On success it stores the recovery type, touch flag, version and
 * timestamp and shows a result message. Every outcome ends by re-enabling the list and refreshing
 * the alternate status.
 */
package com.koushikdutta.rommanager;

import android.content.DialogInterface;

class RecoveryFlashCallback implements DownloadProgressCallback {
    RecoveryFlashCallback(RecoveryDownloadTask task, boolean isTalvaDex, boolean touch, String version) {
        downloadTask = task;
    	this.isTalvaDex = isTalvaDex;
        this.touch = touch;
    	this.version = version;
    }

    final RecoveryDownloadTask downloadTask;
    private final boolean isTalvaDex;
    private final boolean touch;
    private final String version;

    @Override
    public void onFailure() {
        downloadTask.manager.listView.setEnabled(true);
        downloadTask.manager.updateAlternateStatus();
        RomUtils.showMessage(downloadTask.manager, R.string.flash_recovery_error);
    }

    @Override
    public void onSuccess(String name) {
        try {
            final String file = name;
            final String flash_image = downloadTask.manager.getFilesDir() + "/flash_image";

            String cmd = "";
            
            // Writing 3 to drop_caches asks the kernel to free the page cache and reclaimable slab
            // objects before flashing.
            cmd += "echo 3 > /proc/sys/vm/drop_caches ; ";
            
            cmd += "if [ -d /data/media/talvadex ] ; then chmod 777 /data/media/talvadex ; fi ; ";

            // When the erase_recovery setting is on, a run of the bundled erase_image binary on
            // the recovery partition is added to the command first.
            if (downloadTask.manager.settings.getBoolean("erase_recovery", false)) {
                String erase_image = downloadTask.manager.getFilesDir() + "/erase_image";
                cmd += erase_image + " recovery ; ";
            }
            
            String temp = downloadTask.manager.settings.getString("flash_recovery");
            // Without a flash_recovery template, the bundled binary writes the file; for example,
            // file /x/r.img gives "<filesDir>/flash_image recovery /x/r.img ;". A template instead
            // gets the file path put in by String.format, so a "%s" becomes the path.
            if (RomUtils.isBlankOrNull(temp)) {
                temp = flash_image + " recovery " + file + " ;";
            }
            else {
                temp = String.format(temp, file);
            }
            cmd += temp;
            cmd += " sync ;";

            // A nonzero exit status becomes an exception, so the settings below are left unchanged
            // and the script-error message appears.
            int err = RomUtils.runShellScriptAndWait(downloadTask.manager, cmd);

            if (err != 0) {
    	        throw new Exception();
            }

            downloadTask.manager.settings.setBoolean("is_talvadex", isTalvaDex);
            downloadTask.manager.settings.setBoolean("is_touch", touch);
            downloadTask.manager.settings.setString("current_recovery_version", version);
            downloadTask.manager.saveRecoveryTimestamp();

            if (isTalvaDex) {
            	DialogInterface.OnClickListener confirm = null;
            	// The touch-upgrade prompt is attached only after a non-touch talvadex flash, and
            	// only when a touch version is known; the success message's button then leads to
            	// TouchUpgradePromptListener.
            	if (!touch && downloadTask.manager.touchRecoveryVersion != null)
            		confirm = new TouchUpgradePromptListener(this);
                RomUtils.showMessage(downloadTask.manager, R.string.flash_recovery_success, confirm);
            }
            else {
                RomUtils.showMessage(downloadTask.manager, R.string.flash_alternate_recovery_success);
            }
            // Only a successful flash refreshes the recovery status.
            downloadTask.manager.updateRecoveryStatus();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            RomUtils.showMessage(downloadTask.manager, R.string.script_error);
        }
        
        // Runs after both success and a script error, because the catch does not return.
        downloadTask.manager.listView.setEnabled(true);
        downloadTask.manager.updateAlternateStatus();
    }
    
    @Override
    public boolean isInitialized() {
        return downloadTask.manager.initialized;
    }
}
