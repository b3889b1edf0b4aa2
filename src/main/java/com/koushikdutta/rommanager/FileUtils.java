/*
 * Static helpers that move whole contents between streams, files, URLs and strings. Every read
 * collects the full content in memory through readBytes(InputStream), and the file, string and
 * download readers all go through it. Writes replace a file's whole contents in one call. Text is
 * converted with the platform default charset in both directions. A helper closes only the streams
 * it opens itself.
 */
package com.koushikdutta.rommanager;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class FileUtils {
    public static String readString(InputStream input) throws IOException {
        byte[] bytes = readBytes(input);
        // The bytes are decoded with the platform default charset, the same one writeFile uses to
        // encode.
        return new String(bytes);
    }

    public static String readFile(String filename) throws IOException {
        File file = new File(filename);
        return FileUtils.readText(file);
    }

    public static void writeFile(File file, String contents) throws IOException {
        writeFile(file.getAbsolutePath(), contents);
    }

    public static void writeFile(String filename, String contents)
            throws IOException {
        File file = new File(filename);
        // Parent directories are created first; for a bare filename with no parent, getParentFile
        // returns null and this line throws NullPointerException.
        file.getParentFile().mkdirs();

        // FileOutputStream truncates an existing file, so the contents replace it instead of
        // appending.
        DataOutputStream writer = new DataOutputStream(new FileOutputStream(file));
        try {
            writer.write(contents.getBytes());
            writer.flush();
        }
        finally {
            // close runs even if the write throws, so the file handle is released either way.
            writer.close();
        }
    }

    public static byte[] readBytes(File filename) throws IOException {
        // This overload owns the stream it opens and closes it after the full read.
        DataInputStream input = new DataInputStream(new FileInputStream(filename));
        try {
            return readBytes(input);
        }
        finally {
            input.close();
        }
    }

    public static String readText(File filename) throws IOException {
        byte[] bytes = readBytes(filename);
        return new String(bytes);
    }

    public static String download(String url) throws IOException {
        URL updateVersion = new URL(url);
        Log.i("ROMManager", "Downloading: " + updateVersion);
        URLConnection connection = updateVersion.openConnection();
        // The response body comes from RomUtils.openResponseStream, and the finally block closes
        // it after the read.
        DataInputStream input = new DataInputStream(RomUtils.openResponseStream(connection));
        try {
            return FileUtils.readString(input);
        }
        finally {
            input.close();
        }
    }

    public static byte[] readBytes(InputStream input) throws IOException {
        // The caller's stream is wrapped but never closed here; the code that opened it must close
        // it.
        DataInputStream reader = new DataInputStream(input);
        // Reads in chunks of up to 1024 bytes until read returns -1, so a 2500-byte stream could
        // arrive as 1024, 1024 and 452. An empty stream gives an empty array.
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int count; (count = reader.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, count);
        }
        return bytes.toByteArray();
    }

    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        // Copies in chunks of up to 8192 bytes until the input ends; neither stream is flushed or
        // closed here.
        byte[] buffer = new byte[8192];
        for (int count; (count = input.read(buffer)) != -1; ) {
            output.write(buffer, 0, count);
        }
    }

    // the same reads and writes under the names their callers use

    public static String readToEnd(InputStream input) throws IOException {
        return readString(input);
    }

    public static byte[] readToEndAsBytes(InputStream input) throws IOException {
        return readBytes(input);
    }

    public static void writeStringToFile(String filename, String contents) throws IOException {
        writeFile(filename, contents);
    }
}
