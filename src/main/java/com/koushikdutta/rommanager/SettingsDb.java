/*
 * Stores app settings as text key/value rows in a SQLite table, reached through one shared
 * instance per process. Each typed put turns its value into a string and goes through putString.
 * Each typed get reads a string through getString(key, def), parses it and falls back to the
 * default. The set and put variants write the same rows.
 */
package com.koushikdutta.rommanager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SettingsDb implements Settings {
    /**
     * Created on the first getInstance call and then kept for the rest of the process.
     */
    private static SettingsDb instance;
    
    SQLiteDatabase database;
    Context context;
    
    private SettingsDb(Context context) {
        this.context = context;
        // SettingsDbHelper creates the settings table in settings.db at version 1.
        SQLiteOpenHelper helper = new SettingsDbHelper(this, this.context,
                "settings.db", null, 1);
        
        try {
            // If opening fails, the file is removed with a shell rm and opening is tried once
            // more. An exception on that second attempt propagates out of the constructor.
            this.database = helper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            try {
                RomUtils.runShellScriptAndWait(context, "rm -f " + context.getDatabasePath("settings.db").getAbsolutePath());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            this.database = helper.getWritableDatabase();
        }
    }
    
    public static SettingsDb getInstance(Context context) {
        if (instance == null)
            instance = new SettingsDb(context.getApplicationContext());
        return instance;
    }
    
    public String getString(String key) {
        return getString(key, null);
    }
    
    public int getInt(String key, int def) {
        int value = def;
        try {
            // A missing key gives null, which makes parseInt throw, so def is returned; text that
            // is not a number gives def the same way.
            value = Integer.parseInt(getString(key, null));
        } catch (Exception e) {
        }        
        return value;
    }
    
    public long getLong(String key, long def) {
        long value = def;
        try {
            // A missing key or text that is not a number falls back to def, in the same way as
            // getInt.
            value = Long.parseLong(getString(key, null));
        } catch (Exception e) {
        }        
        return value;
    }

    public boolean getBoolean(String key, boolean def) {
        boolean value = def;
        try {
            // A missing key returns def's own text. Stored text other than true in any letter case
            // yields false, not def.
            value = Boolean.parseBoolean(getString(key, Boolean.valueOf(def).toString()));
        } catch (Exception e) {
            e.printStackTrace();
        }        
        return value;
    }

    
    public String getString(String key, String def) {
        // The key is bound as a parameter, and String.valueOf turns a null key into the text null.
        Cursor c = this.database.query("settings", new String [] { "value" }, "key=?", new String[] { String.valueOf(key) }, null, null, null);
        try {
            // key is the primary key, so at most one row matches.
            if (c.moveToNext())
                return c.getString(0);
            return def;
        }
        finally {
            // The cursor is closed here even after the early return.
            c.close();
        }
    }
    
    public void putInt(String key, int value) {
        putString(key, Integer.valueOf(value).toString());
    }
    
    public void putLong(String key, long value) {
        putString(key, Long.valueOf(value).toString());
    }
    
    public void putBoolean(String key, boolean value) {
        putString(key, Boolean.valueOf(value).toString());
    }
    
    public void putString(String key, String value) {
        ContentValues cv = new ContentValues();
        cv.put("key", key);
        cv.put("value", value);
        // Deleting first lets an existing key be replaced, because the primary key would reject a
        // second row with that key.
        database.delete("settings", "key=?", new String[] { String.valueOf(key) });
        database.insert("settings", null, cv);
    }

    // the same writes under the names their callers use

    public void setString(String key, String value) {
        putString(key, value);
    }

    public void setInt(String key, int value) {
        putInt(key, value);
    }

    public void setLong(String key, long value) {
        putLong(key, value);
    }

    public void setBoolean(String key, boolean value) {
        putBoolean(key, value);
    }

    /** Stores the value's text, as the typed puts do. */
    public void put(String key, Object value) {
        // A null value is stored as the text null.
        putString(key, String.valueOf(value));
    }
}
