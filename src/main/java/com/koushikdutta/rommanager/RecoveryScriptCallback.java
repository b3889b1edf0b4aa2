/*
 * Installs a downloaded recovery zip by copying it with a shell script, then records it as the
 * current talvadex recovery. onSuccess uses the flash_recovery settings template, or by default
 * copies the file to two zip paths on the SD card. A nonzero script exit becomes the script-error
 * message. Like RecoveryFlashCallback, it re-enables the list and refreshes the alternate status
 * after either outcome.
 */
package com.koushikdutta.rommanager;

class RecoveryScriptCallback implements DownloadProgressCallback {
    RecoveryScriptCallback(RunnableTask task, boolean touch, String version) {
        installer = task;
    	this.touch = touch;
    	this.version = version;
    }

    private final boolean touch;
    private final String version;
    final RunnableTask installer;

    @Override
    public void onFailure() {
        installer.manager.listView.setEnabled(true);
        installer.manager.updateAlternateStatus();
        RomUtils.showMessage(installer.manager, R.string.download_recovery_error);
    }

    @Override
    public void onSuccess(String name) {
        try {
            final String file = name;

            String temp = installer.manager.settings.getString("flash_recovery");
            // By default the same file is copied to /sdcard/talvadex/recovery-update.zip and to
            // /sdcard/update.zip; a template gets the downloaded path in place of its format
            // specifier.
            if (RomUtils.isBlankOrNull(temp)) {
                temp =
                    " cat " + file + " > /sdcard/talvadex/recovery-update.zip ; " +
                    "cat " + file + " > /sdcard/update.zip ;";
            }
            else {
                temp = String.format(temp, file);
            }
            // Appended in both cases with no space before it, so a template must end with a
            // command separator for the shell to split the commands.
            temp += "if [ -d /data/media/talvadex ] ; then chmod 777 /data/media/talvadex ; fi ; ";
            
            
            final String cmd = temp;
            
            if (RomUtils.runShellScriptAndWait(installer.manager, cmd) != 0)
                throw new Exception();

            // Unlike in RecoveryFlashCallback, is_talvadex is always set to true here.
            installer.manager.settings.setBoolean("is_talvadex", true);
            installer.manager.settings.setBoolean("is_touch", touch);
            installer.manager.settings.setString("current_recovery_version", version);
            installer.manager.saveRecoveryTimestamp();
            
            RomUtils.showMessage(installer.manager, R.string.download_recovery_success);
            installer.manager.updateRecoveryStatus();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            RomUtils.showMessage(installer.manager, R.string.script_error);
        }
        
        // Runs after both outcomes, because the catch does not return.
        installer.manager.listView.setEnabled(true);
        installer.manager.updateAlternateStatus();
    }
    
    @Override
    public boolean isInitialized() {
        return installer.manager.initialized;
    }
}
