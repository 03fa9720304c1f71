/*
 * Stores Worksheet_Part catalogue rows keyed by an integer id. add and update write every column
 * through the caller's database. getById fetches one non-expired part, and get lists non-expired
 * parts, optionally filtered by a search string on part number or description and sorted by part
 * number ignoring case. Unit cost is kept as text and copied through unchanged.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Worksheet_Part;

import java.util.ArrayList;

public class DB_Worksheet_Parts {

    public final String TABLE_NAME = "worksheet_Parts";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "item_Code TEXT, " +
            "description TEXT, " +
            "description2 TEXT, " +
            "unit_Cost TEXT, " +
            "part_No TEXT, " +
            "expired INTEGER)";

    /**
     * Returns true only when insert yields a positive row id. A duplicate id makes insert return
     * -1 and so false.
     */
    public Boolean add(SQLiteDatabase database, Worksheet_Part item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("item_Code", item.item_Code);
        values.put("description", item.description);
        values.put("description2", item.description2);
        values.put("unit_Cost", item.unit_Cost);
        values.put("part_No", item.part_No);
        values.put("expired", item.expired);
        long result = database.insert(TABLE_NAME, null, values);
        if (result > 0) return true;
        return false;
    }

    /**
     * Overwrites the row with the same id. Zero changed rows, meaning no such id, returns false.
     */
    public Boolean update(SQLiteDatabase database, Worksheet_Part item) {
        ContentValues values = new ContentValues();
        values.put("id", item.id);
        values.put("item_Code", item.item_Code);
        values.put("description", item.description);
        values.put("description2", item.description2);
        values.put("unit_Cost", item.unit_Cost);
        values.put("part_No", item.part_No);
        values.put("expired", item.expired);
        long result = database.update(TABLE_NAME, values, "id" + " = ?", new String[] { String.valueOf(item.id) });
        if (result > 0) return true;
        return false;
    }

    /**
     * Never returns null. When no row has the id, or the row is expired, the freshly built
     * Worksheet_Part comes back with its fields at their defaults, so callers must check the
     * fields to tell a miss from a hit.
     */
    public Worksheet_Part getById(Integer id) {
        Worksheet_Part item = new Worksheet_Part();
        String query = "SELECT * FROM worksheet_Parts WHERE expired = 0 AND id = ?";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(id) });
        if (cursor.moveToFirst()) {
            item.id = cursor.getInt(cursor.getColumnIndex("id"));
            item.item_Code = cursor.getString(cursor.getColumnIndex("item_Code"));
            item.description = cursor.getString(cursor.getColumnIndex("description"));
            item.description2 = cursor.getString(cursor.getColumnIndex("description2"));
            item.unit_Cost = cursor.getString(cursor.getColumnIndex("unit_Cost"));
            item.part_No = cursor.getString(cursor.getColumnIndex("part_No"));
            item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
        }
        cursor.close();
        return item;
    }

    /**
     * searchStr must be non-null because isEmpty is called on it. An empty string lists all
     * non-expired parts.
     */
    public ArrayList<Worksheet_Part> get(String searchStr) {
        ArrayList<Worksheet_Part> data = new ArrayList<>();
        // The trailing space here keeps the appended filter or ORDER BY clause from running into
        // the WHERE text.
        String query = "SELECT * FROM worksheet_Parts WHERE expired = 0 ";
        String[] args = new String[] {};
        if (!searchStr.isEmpty()) {
            // Search text is bound as arguments so quotes in it cannot break the query
            query += " AND (part_No LIKE ? OR description LIKE ?) ";
            // Both placeholders get the same pattern: for "valve", each becomes %valve%, matching
            // valve anywhere in either column. SQLite LIKE ignores ASCII case.
            args = new String[] { "%" + searchStr + "%", "%" + searchStr + "%" };
        }
        // Appended last so the ordering applies with or without the search filter.
        query += "ORDER BY part_No COLLATE NOCASE ASC;";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);
        if (cursor.moveToFirst()) {
            do {
                Worksheet_Part item = new Worksheet_Part();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.item_Code = cursor.getString(cursor.getColumnIndex("item_Code"));
                item.description = cursor.getString(cursor.getColumnIndex("description"));
                item.description2 = cursor.getString(cursor.getColumnIndex("description2"));
                item.unit_Cost = cursor.getString(cursor.getColumnIndex("unit_Cost"));
                item.part_No = cursor.getString(cursor.getColumnIndex("part_No"));
                item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
                data.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

}
