/*
 * Deferred action that queues a recovery download for one chosen device, passing its recovery
 * version, key and read-only-recovery flag to the activity reached through DeviceSelectListener.
 */
package com.koushikdutta.rommanager;

class DeviceFlashRunnable implements Runnable {
    DeviceFlashRunnable(DeviceSelectListener listener, DeviceInfo deviceInfo) {
        parent = listener;
        device = deviceInfo;
    }

    final DeviceSelectListener parent;
    private final DeviceInfo device;

    @Override
    public void run() {
        parent.callback.manager.queueRecoveryDownload(
            device.version, device.key, device.readonlyRecovery);
    }
}
