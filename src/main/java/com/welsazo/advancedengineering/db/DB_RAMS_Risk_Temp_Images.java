/*
 * Holds base64 image strings in a scratch table, with each string addressed by the row id that add
 * returns.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;

public class DB_RAMS_Risk_Temp_Images {

    public final String TABLE_NAME = "rams_Risk_Temp_Images";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "imageBase64 TEXT)";

    public DB_RAMS_Risk_Temp_Images () {}

    /**
     * Returns the new row id, or -1 if the insert fails; that id is the key that get and delete
     * take.
     */
    public long add (SQLiteDatabase localWritableDb, String imageBase64){
        ContentValues contentValues = new ContentValues();

        contentValues.put("imageBase64", imageBase64);

        return localWritableDb.insert(TABLE_NAME, null, contentValues);
    }

    /**
     * Returns the stored string, or null when no row has this id.
     */
    public String get (int id) {
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        String sql = "SELECT imageBase64 from " + TABLE_NAME + " WHERE id = ?";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(id) });

        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex("imageBase64"));
        }

        return null;
    }

    public void delete (int id) {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String deleteSql = "DELETE FROM " + TABLE_NAME + " WHERE id = ?";
        db.execSQL(deleteSql, new Object[] { id });
    }

    /**
     * Empties the table; because of AUTOINCREMENT, ids already handed out are not reused
     * afterwards.
     */
    public void clear () {
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        String deleteSql = "DELETE FROM " + TABLE_NAME;
        db.execSQL(deleteSql, new Object[] { });
    }
}
