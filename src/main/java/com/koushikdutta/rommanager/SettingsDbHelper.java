/*
 * Opens the settings database for SettingsDb and creates its one settings table, which has key as
 * the primary key and value as text.
 */
package com.koushikdutta.rommanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class SettingsDbHelper extends SQLiteOpenHelper {
    final SettingsDb settings;
    
    SettingsDbHelper(SettingsDb settings, Context context,
            String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.settings = settings;
    }
    
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE settings (key TEXT PRIMARY KEY, value TEXT);");
    }
    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change runs the same create statement on the existing database.
        onCreate(db);
    }
}
