/*
 * Keeps the list of examination purposes in a single SQLite table and returns all of them sorted
 * by text. Writes use a database the caller passes in; get opens the readable one from Shared.db.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Purpose_Of_Examination;

import java.util.ArrayList;

public class DB_Purpose_Of_Examination {
    public final String TABLE_NAME = "purpose_Of_Examination";

    /**
     * This table has no expired column, so unlike the other tables here no row can be hidden and
     * get returns every row.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY, "
            + "purpose TEXT)";

    /**
     * id is an INTEGER PRIMARY KEY aliasing the rowid, so the returned row ID is the supplied id;
     * true needs both a successful insert and an id above zero.
     */
    public Boolean add(SQLiteDatabase db, Purpose_Of_Examination purposeOfExamination) {
        ContentValues values = new ContentValues();

        values.put("id", purposeOfExamination.id);
        values.put("purpose", purposeOfExamination.purpose);

        long rowId = db.insert(TABLE_NAME, null, values);
        if(rowId > 0) {
            return true;
        }

        return false;
    }

    /**
     * Only the purpose text changes; returns false when no row matches the id.
     */
    public Boolean update(SQLiteDatabase db, Purpose_Of_Examination purposeOfExamination) {
        ContentValues values = new ContentValues();

        values.put("purpose", purposeOfExamination.purpose);

        int rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(purposeOfExamination.id)});
        if(rowsUpdated > 0) {
            return true;
        }

        return false;
    }

    public ArrayList<Purpose_Of_Examination> get() {
        ArrayList<Purpose_Of_Examination> items = new ArrayList<>();

        final SQLiteDatabase db = Shared.db.getReadableDatabase();

        // NOCASE compares ASCII letters without case, so "annual" sorts before "Initial"; without
        // it, "Initial" would come first.
        final String query = "SELECT * FROM " + TABLE_NAME + " ORDER BY purpose COLLATE NOCASE ASC;";

        Cursor c = db.rawQuery(query, new String[] {});
        if(c.moveToFirst()) {
            do{
                Purpose_Of_Examination i = new Purpose_Of_Examination();

                i.id = c.getInt(c.getColumnIndex("id"));
                i.purpose = c.getString(c.getColumnIndex("purpose"));

                items.add(i);

            } while (c.moveToNext());
        }

        c.close();

        return items;
    }
}
