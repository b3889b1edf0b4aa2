package com.koushikdutta.su;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the phone's root shell. It runs nothing: each script it is given is added to
 * {@link #commands} and printed as a line starting "su: ", and it answers success with the text
 * of {@link #output} (empty unless a test sets it) and {@link #exitCode} (0 unless a test sets it).
 */
public class SuRunner {
    /** Every script handed to su, in order. */
    public static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());
    /** What the shell prints for every script. */
    public static String output = "";
    /** The exit code of every script: 0, success, unless a test sets it. */
    public static int exitCode = 0;

    private final StringBuilder script = new StringBuilder();

    public void addCommand(String command) {
        script.append(command).append('\n');
    }

    public void setEnvironment(String name, String value) {
        script.insert(0, "export " + name + "=" + value + "\n");
    }

    private String record() {
        String text = script.toString();
        commands.add(text);
        System.out.println("su: " + text.trim());
        return output;
    }

    public Process runSuCommand(Context context) {
        final byte[] out = record().getBytes();
        return new Process() {
            public OutputStream getOutputStream() {
                return new ByteArrayOutputStream();
            }

            public InputStream getInputStream() {
                return new ByteArrayInputStream(out);
            }

            public InputStream getErrorStream() {
                return new ByteArrayInputStream(new byte[0]);
            }

            public int waitFor() {
                return exitCode;
            }

            public int exitValue() {
                return exitCode;
            }

            public void destroy() {
            }
        };
    }

    public int runSuCommandForResult(Context context) {
        return runSuCommand(context).exitValue();
    }

    public String runSuCommandForOutput(Context context) {
        return record();
    }

    public void runSuCommandAsync(Context context, final SuCommandCallback callback) {
        final int result = runSuCommandForResult(context);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
