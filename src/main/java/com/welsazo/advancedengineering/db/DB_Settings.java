/*
 * Keeps app settings as name/value text pairs in a Settings table, including an authorisation flag
 * stored under the name Authorised. Add seeds or replaces a pair, UpdateData changes an existing
 * pair, and Get and IsAuthorised read values back. When IsAuthorised's read fails, it creates the
 * table with Authorised set to 0.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Setting;

public class DB_Settings {

    public final String TABLE_NAME = "Settings";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( Id INTEGER PRIMARY KEY AUTOINCREMENT, Setting TEXT, Value TEXT)";

    // Replaces any existing row for the same setting
    public void Add(SQLiteDatabase db, Setting setting) {
        // Deleting before inserting keeps at most one row per setting name, provided all writes go
        // through Add.
        db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE Setting = ?", new String[]{setting.Setting});
        ContentValues values = new ContentValues();
        values.put("Setting", setting.Setting);
        values.put("Value", setting.Value);
        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Changes only rows that already exist. If no row has this name, the update touches nothing
     * and no row is inserted, so the setting must first be seeded through Add. Errors are logged
     * and never thrown.
     */
    public void UpdateData(String set, String val) {
        try {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("Setting", set);
            values.put("Value", val);

            db.update(TABLE_NAME, values, "Setting = ?", new String[]{String.valueOf(set)});
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }

    /**
     * Returns the first matching value, or an empty string when the name has no row.
     */
    public String Get(String setting) {

        String query = "SELECT Value FROM " + TABLE_NAME + " WHERE Setting = ?";

        Cursor cursor = Shared.db.getWritableDatabase().rawQuery(query, new String[]{setting});

        if (cursor.moveToFirst()) {
            return cursor.getString(0);
        }

        return "";
    }

    public boolean IsAuthorised() {
        try {
            String query = "SELECT Value FROM " + TABLE_NAME + " WHERE Setting = 'Authorised'";
            Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, null);
            if (cursor.moveToFirst()) {
                // Only the exact text 1 counts as authorised; 0 or any other value gives false. A
                // NULL Value throws here, lands in the catch below and also returns false.
                return cursor.getString(0).equals("1");
            }
            return false;

        } catch (Exception ex) {

            Log.d("DB ERROR", ex.getMessage());

            // Settings table missing: create it with an unauthorised default
            try {
                Shared.db.getWritableDatabase().execSQL(CREATE_TABLE);
                Setting authSetting = new Setting();
                authSetting.Setting = "Authorised";
                authSetting.Value = "0";
                // Seeding Authorised here gives SetAuthorised a row to update later, because
                // UpdateData never inserts.
                Add(Shared.db.getWritableDatabase(), authSetting);
            } catch (Exception inEx) {

            }

            return false;
        }
    }

    /**
     * Passes the text through unchanged, so SetAuthorised("1") makes a later IsAuthorised return
     * true, provided the Authorised row already exists.
     */
    public void SetAuthorised(String set) {
        try {
            UpdateData("Authorised", set);
        } catch (Exception e) {
            Log.d("DB ERROR", e.getMessage());
        }
    }
}
