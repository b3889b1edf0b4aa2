/*
 * Detects whether the device has exactly one removable storage volume besides its primary storage,
 * using hidden StorageManager methods reached by reflection. hasInternalAndExternalStorage
 * rebuilds the shared static state on every call. getExplicitExternalStorageDirectory then returns
 * the path that was found, or null. Call the check before reading the path.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ExternalStorageHelper {
    /**
     * Path of the single remaining volume, or null when none or several remain; only refresh sets
     * it.
     */
    static String mExternal;
    static boolean mHasInternalAndExternal;
    
    public static String getExplicitExternalStorageDirectory() {
        return mExternal;
    }
    
    /**
     * Calls the hidden getVolumePaths by reflection; any failure, including a missing method,
     * yields null, which refresh treats as no extra storage.
     */
    private static String[] getVolumePaths(Context context) {
        try {
            StorageManager s = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            Method m = s.getClass().getMethod("getVolumePaths");
            return (String[]) m.invoke(s);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }
    
    /**
     * Reads the primary volume object and then its getPath by reflection, returning null silently
     * on any exception.
     */
    private static String getPrimaryVolume(Context context) {
        try {
            StorageManager s = (StorageManager)context.getSystemService(Context.STORAGE_SERVICE);
            Method m = s.getClass().getMethod("getPrimaryVolume");
            Object primary = m.invoke(s);
            m = primary.getClass().getMethod("getPath");
            return (String)m.invoke(primary);
        }
        catch (Exception ex) {
        }
        return null;
    }

    /**
     * Resets both fields first, so a failed or skipped probe reports no external storage rather
     * than a stale result.
     */
    private static void refresh(Context context) {
        mHasInternalAndExternal = false;
        mExternal = null;
        try {
            // Below Ice Cream Sandwich nothing is probed and the reset values stand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                final String[] vols = getVolumePaths(context);
                
                if (vols != null) {
                    ArrayList<String> volsList = new ArrayList<String>();
                    final String main = Environment.getExternalStorageDirectory().getAbsolutePath();
                    String otherMain = null;
                    try {
                        otherMain = getPrimaryVolume(context);
                    }
                    catch (Exception ex) {
                    }
                    Log.i(LOGTAG, "main: " + main);
                    Log.i(LOGTAG, "other main: " + otherMain);
                    for (String v: vols) {
                        try {
                            Log.i(LOGTAG, "Vol: " + v);
                            // Drops volumes matching the emulated or primary storage paths, and
                            // any path containing usb in any letter case, so only candidate cards
                            // remain.
                            if (v.equals(System.getenv("EMULATED_STORAGE_SOURCE")))
                                continue;
                            if (v.equals(System.getenv("EXTERNAL_STORAGE")))
                                continue;
                            if (v.equals(main))
                                continue;
                            if (v.equals(otherMain))
                                continue;
                            if (v.toLowerCase().contains("usb"))
                                continue;
                            volsList.add(v);
                        }
                        catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    
                    Log.i(LOGTAG, "vols in list: " + volsList.size());
                    // Only exactly one leftover counts: primary, one card and a usb drive leave
                    // one entry and set the path; two cards leave two and set nothing.
                    if (volsList.size() == 1) {
                        Log.i(LOGTAG, "has external start");
                        mHasInternalAndExternal = true;
                        mExternal = volsList.get(0);
                        Log.i(LOGTAG, "has external");
                    }
                }
            }
        }
        catch (Exception ex) {
        }
    }
    
    private static final String LOGTAG = "ExternalStorage";
    public static boolean hasInternalAndExternalStorage(Context context) {
        refresh(context);
        return mHasInternalAndExternal;
    }
    
}
