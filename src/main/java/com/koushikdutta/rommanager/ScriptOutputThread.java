/*
 * Runs a shell command on a background thread and streams its standard output to the script
 * runner's view. Each line is appended to a text buffer, and the whole buffer is posted through
 * the runner's handler as an OutputUpdater. At the end the handler gets either the done message or
 * the error message, and the process is destroyed in both cases.
 */
package com.koushikdutta.rommanager;

import android.widget.ScrollView;

import java.io.DataInputStream;

class ScriptOutputThread extends Thread {
    private final ScrollView scrollView;
    private final String command;
    final ScriptRunner scriptRunner;

    ScriptOutputThread(ScriptRunner scriptRunner, String command, ScrollView scrollView) {
        this.scriptRunner = scriptRunner;
        this.command = command;
        this.scrollView = scrollView;
    }

    @Override
    public void run() {
        Process process = null;
        try {
            process = RomUtils.runShellScript(scriptRunner, command);

            DataInputStream lineReader = new DataInputStream(process.getInputStream());
            String output = "";
            while (true) {
                // null marks the end of the stream.
                String line = lineReader.readLine();
                if (line == null)
                    break;
                // Sanity check that the buffer is not too big
                if (output.length() > 5000)
                    output = "";
                // Each line starts with a newline, so after lines a and b the text is a newline,
                // a, a newline, b. Once the text passes 5000 characters it restarts from the
                // current line.
                output += "\n" + line;
                // Each OutputUpdater keeps the string it was given, because output is reassigned
                // rather than changed in place.
                scriptRunner.handler.post(new OutputUpdater(this, output, scrollView));
            }
            // A non-zero exit status goes to the catch, so the error message is posted instead of
            // the done message.
            if (process.waitFor() != 0) {
                throw new Exception();
            }

            scriptRunner.handler.post(new FixPermissionsDoneRunnable(this));
        } catch (Exception ex) {
            scriptRunner.handler.post(new ScriptErrorRunnable(this));
        } finally {
            // closes the shell's streams as well
            if (process != null)
                process.destroy();
        }
    }
}
