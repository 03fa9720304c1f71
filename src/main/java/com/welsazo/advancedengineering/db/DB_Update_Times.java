/*
 * Keeps one time string per table name in the UpdateTimes table. initData seeds a row through the
 * caller's database, and updateData overwrites the time for a name. getLastUpdateTime reads that
 * time back, falling back to a fixed early date when no row exists.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.welsazo.advancedengineering.Shared;

public class DB_Update_Times {

    public String CREATE_UPDATETIMES_TABLE = "CREATE TABLE UpdateTimes ( " +
            "UpdateTimeID INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "TableName TEXT, " +
            "UpdateTime TEXT)";

    public final String TABLE_UPDATETIMES = "UpdateTimes";
    public final String KEY_ID = "UpdateTimeID";
    public final String KEY_DATA = "TableName";
    public final String KEY_TIME = "UpdateTime";
    /**
     * Order matters, because getLastUpdateTime reads the time column by index 2 of this array.
     */
    public final String[] COLUMNS = { KEY_ID, KEY_DATA, KEY_TIME };

    public void initData(SQLiteDatabase db, String tableName, String time) {
        try {
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, tableName);
            values.put(KEY_TIME, time);
            db.insert(TABLE_UPDATETIMES, null, values);
        } catch (Exception ex) {
            Log.d("DB ERROR", ex.getMessage());
        }
    }

    /**
     * Updates every row whose TableName matches. If no row exists yet, nothing is written, so a
     * name must already have been seeded with initData for a later read to see the new time.
     * Errors are logged under "DB ERROR" and not rethrown.
     */
    public void updateData(String tableName, String time) {
        try {
            SQLiteDatabase db = Shared.db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_DATA, tableName);
            values.put(KEY_TIME, time);
            db.update(TABLE_UPDATETIMES, values, KEY_DATA + " = ?", new String[]{String.valueOf(tableName)});
        } catch (Exception ex) {
            Log.d("DB ERROR", ex.getMessage());
        }
    }

    public String getLastUpdateTime(String tableName) {
        // Returned unchanged when no row matches the name; otherwise the first row the query
        // returns supplies the time.
        String date = "1940/01/01";
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.query(TABLE_UPDATETIMES, COLUMNS, KEY_DATA + " = ?", new String[] { String.valueOf(tableName) }, null, null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
        }
        if (cursor.getCount() != 0) {
            date = cursor.getString(2);
        }
        cursor.close();
        return date;
    }

}
