/*
 * ScriptOutputThread posts this when the script fails to start, fails while being read or exits
 * with a non-zero status, and it shows the script error message.
 */
package com.koushikdutta.rommanager;

class ScriptErrorRunnable implements Runnable {
    final ScriptOutputThread thread;
    
    ScriptErrorRunnable(ScriptOutputThread thread) {
        this.thread = thread;
    }
    
    @Override
    public void run() {
        RomUtils.showMessage(thread.scriptRunner, R.string.script_error);
    }
}
