package com.koushikdutta.rommanager;

import android.content.Context;

/**
 * The settings store under the name the cloud screens use; SettingsDb is its one implementation.
 */
public interface Prefs {
    static SettingsDb getInstance(Context context) {
        return SettingsDb.getInstance(context);
    }

    String getString(String key);
}
