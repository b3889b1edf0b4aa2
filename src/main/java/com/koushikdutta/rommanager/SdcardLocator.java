/*
 * Finds a secondary storage mount by scanning /proc/mounts and keeps the result in static fields.
 * detectSdcard always rescans, while isSdcardAvailable scans only the first time. getSdcardPath
 * returns null until a scan has found a mount.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.os.Environment;

public class SdcardLocator {
    /**
     * null means no scan has run yet. A scan sets it to true or false, even when reading the
     * mounts throws.
     */
    static Boolean sdcardFound = null;
    static String sdcardPath = null;

    public static String getSdcardPath() {
        return sdcardPath;
    }

    public static boolean detectSdcard(Context context) {
        scanMounts(context);
        return isSdcardAvailable(context);
    }

    public static boolean isSdcardAvailable(Context context) {
        if (sdcardFound == null)
            scanMounts(context);
        return sdcardFound;
    }

    private static void scanMounts(Context c) {
        sdcardFound = false;
        sdcardPath = null;

        try {
            String mounts = FileUtils.readFile("/proc/mounts");
            String[] lines = mounts.split("\n");
            for (String line: lines) {
                // Lines are skipped if they lack sdcard, are the plain /sdcard or /sdcardN mount
                // itself, or are the external storage directory, fuse, or secure or Android
                // folders. The first line left is taken.
                if (!line.contains("sdcard") ||
                        line.matches(".*?/sdcard[\\d]* .*?") ||
                        line.contains(Environment.getExternalStorageDirectory().getAbsolutePath() + " ") ||
                        line.contains("fuse") || line.contains("android_secure") || line.contains("/Android/")) {
                    continue;
                }

                String[] aLine = line.split(" ");
                // Field 2 is used if it is a path, otherwise field 1. Example: in
                // "/dev/block/vold/179:9 /mnt/sdcard/external_sd vfat rw 0 0", field 2 is vfat, so
                // field 1 is taken and becomes /sdcard/external_sd. A line with too few fields
                // throws, and the catch leaves sdcardFound false.
                if (aLine[2].charAt(0) == '/') {
                    sdcardPath = aLine[2];
                }
                else if (aLine[1].charAt(0) == '/') {
                    sdcardPath = aLine[1];
                }
                else {
                    throw new Exception("found ext and int mount, but malformed /proc/mounts?");
                }
                sdcardPath = sdcardPath.replace("/mnt/sdcard", "/sdcard");
                sdcardFound = true;
                return;
            }
        } catch (Exception e) {
        }
    }
}
