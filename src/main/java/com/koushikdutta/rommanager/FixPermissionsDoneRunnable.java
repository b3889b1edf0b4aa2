/*
 * ScriptOutputThread posts this to the UI handler after the shell script exits with status 0, and
 * it shows the fix permissions done message on the script runner.
 */
package com.koushikdutta.rommanager;

class FixPermissionsDoneRunnable implements Runnable {
    final ScriptOutputThread thread;
    
    FixPermissionsDoneRunnable(ScriptOutputThread thread) {
        this.thread = thread;
    }
    
    @Override
    public void run() {
        RomUtils.showMessage(thread.scriptRunner, R.string.fix_permissions_done);
    }
}
