/*
 * Stores and reads the breakdown common-fault lookup list in SQLite: CREATE_TABLE defines the
 * table, add and update write a fault row through the caller's database handle, and get reads
 * unexpired rows back through the shared helper's readable database, filtered and sorted by fault
 * text.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Breakdown_Common_Fault;

import java.util.ArrayList;

public class DB_Breakdown_Common_Faults {
    public final String TABLE_NAME = "breakdown_Common_Faults";

    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "fault TEXT, " +
            "expired INTEGER" +
            ")";

    public Boolean add(SQLiteDatabase db, Breakdown_Common_Fault b){
        ContentValues values = new ContentValues();
        values.put("id", b.id);
        values.put("fault", b.fault);
        values.put("expired", b.expired);

        // insert returns the new row id, or -1 on failure; because id is an INTEGER PRIMARY KEY
        // the row id is the supplied id, so a positive result means the row was stored.
        if(db.insert(TABLE_NAME, null, values) > 0){
            return true;
        }else {
            return false;
        }
    }

    public Boolean update(SQLiteDatabase db, Breakdown_Common_Fault b){
        ContentValues values = new ContentValues();
        values.put("id", b.id);
        values.put("fault", b.fault);
        values.put("expired", b.expired);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(b.id)};

        // update returns the number of matched rows, so false means no row had this id; the id
        // column itself is rewritten with the same value.
        if(db.update(TABLE_NAME, values, where, whereArgs) > 0){
            return true;
        }else {
            return false;
        }
    }


    public ArrayList<Breakdown_Common_Fault> get(String _where){
        ArrayList<Breakdown_Common_Fault> result = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ";
        String[] args = new String[]{};

        // Only null skips the filter; an empty string becomes "%%", which matches every non-null
        // fault.
        if(_where != null){
            query += " AND (fault LIKE ?) ";
            args = new String[]{"%" + _where + "%"};
        }

        query += "ORDER BY fault COLLATE NOCASE ASC;";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Breakdown_Common_Fault b = new Breakdown_Common_Fault();
                b.id = cursor.getInt(cursor.getColumnIndex("id"));
                b.fault = cursor.getString(cursor.getColumnIndex("fault"));
                b.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                result.add(b);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }
}
