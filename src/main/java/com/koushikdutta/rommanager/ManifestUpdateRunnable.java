/*
 * Main-thread follow-up to the manifest fetch. While the activity is not yet initialized, it
 * refreshes the recovery and alternate status and may announce an update.
 */
package com.koushikdutta.rommanager;

class ManifestUpdateRunnable implements Runnable {
    final DevicesFetchThread parent;
    private final boolean shouldUpdate;

    ManifestUpdateRunnable(DevicesFetchThread parent, boolean shouldUpdate) {
        this.parent = parent;
        this.shouldUpdate = shouldUpdate;
    }

    @Override
    public void run() {
        // Once the activity is marked initialized, a late post does nothing.
        if (!parent.manager.initialized) {
            parent.manager.updateRecoveryStatus();
            parent.manager.updateAlternateStatus();
            if (shouldUpdate) {
                RomUtils.showMessage(parent.manager, R.string.update_recovery_available);
            }
        }
    }
}
