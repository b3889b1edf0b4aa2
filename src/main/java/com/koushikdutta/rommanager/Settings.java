package com.koushikdutta.rommanager;

import android.content.Context;

/**
 * The settings store under the name the newer screens use; SettingsDb is its one implementation.
 */
public interface Settings extends Prefs {
    static SettingsDb getInstance(Context context) {
        return SettingsDb.getInstance(context);
    }

    String getString(String key, String def);
    boolean getBoolean(String key, boolean def);
    int getInt(String key, int def);
    long getLong(String key, long def);
    void setString(String key, String value);
    void setBoolean(String key, boolean value);
    void setInt(String key, int value);
    void setLong(String key, long value);
}
