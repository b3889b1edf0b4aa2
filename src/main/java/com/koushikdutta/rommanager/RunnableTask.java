package com.koushikdutta.rommanager;

class RunnableTask implements Runnable {
    RunnableTask(RomManager manager, String name, boolean isInternal, String mountPoint) {
        this.manager = manager;
        this.name = name;
        this.isInternal = isInternal;
        this.mountPoint = mountPoint;
    }

    final RomManager manager;
    private final String name;
    private final boolean isInternal;
    private final String mountPoint;

    @Override
    public void run() {
        try {
            // The list is disabled while the script runs. It is re-enabled here only if starting
            // the script throws; otherwise it stays disabled after run returns.
            manager.listView.setEnabled(false);
            RomUtils.runScript(name, manager, false, new RecoveryScriptCallback(this, isInternal, mountPoint));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            manager.listView.setEnabled(true);
            RomUtils.showMessage(manager, R.string.download_recovery_error);
        }
    }
}
