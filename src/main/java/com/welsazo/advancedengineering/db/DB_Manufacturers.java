/*
 * Persists manufacturers in one SQLite table and lists the non-expired ones by name. add and
 * update write through a database the caller passes in, while get opens the readable database from
 * Shared.db; rows are hidden by setting expired rather than deleted.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Manufacturer;

import java.util.ArrayList;

public class DB_Manufacturers {
    public final String TABLE_NAME = "manufacturers";

    /**
     * id is INTEGER PRIMARY KEY, so it aliases the rowid and insert returns the supplied id
     * itself.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY, "
            + "name TEXT, "
            + "expired INTEGER) ";

    /**
     * Because the returned row ID equals manufacturer.id, true means the insert worked and the id
     * is above zero; -1 signals a failed insert, such as one with a duplicate id.
     */
    public Boolean add(SQLiteDatabase db, Manufacturer manufacturer) {
        ContentValues values = new ContentValues();

        values.put("id", manufacturer.id);
        values.put("name", manufacturer.name);
        values.put("expired", manufacturer.expired);

        long rowId = db.insert(TABLE_NAME, null, values);
        if(rowId > 0) {
            return true;
        }

        return false;
    }

    /**
     * Changes only name and expired, keyed by id; returns false when no row has that id.
     */
    public Boolean update(SQLiteDatabase db, Manufacturer manufacturer) {
        ContentValues values = new ContentValues();

        values.put("name", manufacturer.name);
        values.put("expired", manufacturer.expired);

        int rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(manufacturer.id)});
        if(rowsUpdated > 0) {
            return true;
        }

        return false;
    }

    public ArrayList<Manufacturer> get(String filter) {
        ArrayList<Manufacturer> items = new ArrayList<>();

        final SQLiteDatabase db = Shared.db.getReadableDatabase();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ";
        String[] args = new String[] {};

        // A null or empty filter lists every non-expired manufacturer; otherwise "ac" binds as
        // %ac% and matches names containing it anywhere, with ASCII case ignored by LIKE.
        if(filter != null && !filter.isEmpty()) {
            query += " AND (name LIKE ?) ";
            args = new String[] {"%" + filter + "%"};
        }

        // COLLATE NOCASE sorts "abb" before "Acme" alphabetically, instead of putting all
        // upper-case names first.
        query += "ORDER BY name COLLATE NOCASE ASC;";

        Cursor c = db.rawQuery(query, args);
        if(c.moveToFirst()) {
            do{
                Manufacturer manufacturer = new Manufacturer();

                manufacturer.id = c.getInt(c.getColumnIndex("id"));
                manufacturer.name = c.getString(c.getColumnIndex("name"));

                items.add(manufacturer);

            } while (c.moveToNext());
        }

        c.close();

        return items;
    }
}
