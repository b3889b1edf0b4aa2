/*
 * ScriptOutputThread posts one of these for each line it reads. It replaces the output view's text
 * with the whole output so far and scrolls by the view's height to show the end.
 */
package com.koushikdutta.rommanager;

import android.widget.ScrollView;

class OutputUpdater implements Runnable {
    private final ScrollView scrollView;
    final ScriptOutputThread thread;
    private final String output;
    
    OutputUpdater(ScriptOutputThread thread, String output, ScrollView scrollView) {
        this.thread = thread;
        this.output = output;
        this.scrollView = scrollView;
    }
    
    @Override
    public void run() {
        thread.scriptRunner.outputView.setText(output);
        scrollView.scrollTo(0, thread.scriptRunner.outputView.getHeight());
    }
}
