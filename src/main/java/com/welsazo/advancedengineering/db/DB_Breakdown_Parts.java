/*
 * Keeps the breakdown parts catalogue in SQLite: rows are added or overwritten by id through the
 * caller's database handle, and are looked up one at a time or searched through the shared
 * helper's readable database. Both reads skip rows whose expired flag is set and map every column,
 * including expired, back onto Breakdown_Part.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Breakdown_Part;

import java.util.ArrayList;

public class DB_Breakdown_Parts {
    public final String TABLE_NAME = "breakdown_Parts";

    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "item_Code TEXT, " +
            "description TEXT, " +
            "description2 TEXT, " +
            "unit_Cost TEXT, " +
            "part_No TEXT, " +
            "expired INTEGER" +
            ")";

    public Boolean add(SQLiteDatabase db, Breakdown_Part b){
        ContentValues values = new ContentValues();
        values.put("id", b.id);
        values.put("item_Code", b.item_Code);
        values.put("description", b.description);
        values.put("description2", b.description2);
        values.put("unit_Cost", b.unit_Cost);
        values.put("part_No", b.part_No);
        values.put("expired", b.expired);

        // The row id equals the supplied id because id is an INTEGER PRIMARY KEY; insert returns
        // -1 on failure, which gives false.
        if(db.insert(TABLE_NAME, null, values) > 0){
            return true;
        }else {
            return false;
        }
    }

    public Boolean update(SQLiteDatabase db, Breakdown_Part b){
        ContentValues values = new ContentValues();
        values.put("id", b.id);
        values.put("item_Code", b.item_Code);
        values.put("description", b.description);
        values.put("description2", b.description2);
        values.put("unit_Cost", b.unit_Cost);
        values.put("part_No", b.part_No);
        values.put("expired", b.expired);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(b.id)};

        // False means no row with this id exists, in which case nothing is written.
        if(db.update(TABLE_NAME, values, where, whereArgs) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * Returns a new, unfilled Breakdown_Part rather than null when the id is missing or the row is
     * expired, so callers can only tell the cases apart by its fields.
     */
    public Breakdown_Part getById(Integer id){
        Breakdown_Part c = new Breakdown_Part();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 AND id = ?";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(id)});

        // id is unique, so at most one row comes back and only the first is read.
        if (cursor.moveToFirst()) {
            c.id = cursor.getInt(cursor.getColumnIndex("id"));
            c.item_Code = cursor.getString(cursor.getColumnIndex("item_Code"));
            c.description = cursor.getString(cursor.getColumnIndex("description"));
            c.description2 = cursor.getString(cursor.getColumnIndex("description2"));
            c.unit_Cost = cursor.getString(cursor.getColumnIndex("unit_Cost"));
            c.part_No = cursor.getString(cursor.getColumnIndex("part_No"));
            c.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
        }
        cursor.close();

       return c;
    }

    public ArrayList<Breakdown_Part> get(String _search){
        ArrayList<Breakdown_Part> result = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ";
        String[] args = new String[]{};

        // _search must not be null; an empty string skips the filter and returns every unexpired
        // part.
        if(!_search.isEmpty()){
            query += " AND (part_No LIKE ? OR description LIKE ?) ";
            // The same term is bound to both placeholders, so "12" becomes "%12%" and matches a
            // part number or a description containing 12 anywhere.
            args = new String[]{"%" + _search + "%", "%" + _search + "%"};
        }

        // Sorting ignores letter case, so "abc" and "ABC" sort together.
        query += "ORDER BY part_No COLLATE NOCASE ASC;";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Breakdown_Part b = new Breakdown_Part();
                b.id = cursor.getInt(cursor.getColumnIndex("id"));
                b.item_Code = cursor.getString(cursor.getColumnIndex("item_Code"));
                b.description = cursor.getString(cursor.getColumnIndex("description"));
                b.description2 = cursor.getString(cursor.getColumnIndex("description2"));
                b.unit_Cost = cursor.getString(cursor.getColumnIndex("unit_Cost"));
                b.part_No = cursor.getString(cursor.getColumnIndex("part_No"));
                b.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                result.add(b);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }
}
