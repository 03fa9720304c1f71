/*
 * Keeps the colour lookup list in SQLite: add and update write through the caller's database
 * handle, while get and getById read through the shared helper's readable database and map rows to
 * Colour objects with only id and name filled.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Colour;

import java.util.ArrayList;

public class DB_Colours {
    public final String TABLE_NAME = "colours";

    /**
     * id is declared as INT rather than INTEGER, so it is an ordinary unique column and not an
     * alias of SQLite's rowid; insert therefore returns the separate rowid.
     */
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INT PRIMARY KEY, " +
            "colour_Name TEXT, " +
            "expired INTEGER" +
            ") ";

    public Boolean add(SQLiteDatabase db, Colour c){
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("colour_Name", c.colour_Name);
        values.put("expired", c.expired);

        if(db.insert(TABLE_NAME, null, values) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * The id is used only to find the row and is never rewritten.
     */
    public Boolean update(SQLiteDatabase db, Colour c){
        ContentValues values = new ContentValues();
        values.put("colour_Name", c.colour_Name);
        values.put("expired", c.expired);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(c.id)};

        if(db.update(TABLE_NAME, values, where, whereArgs) > 0){
            return true;
        }else {
            return false;
        }
    }

    public ArrayList<Colour> get(String _where){
        ArrayList<Colour> result = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0";
        String[] args = new String[]{};

        // _where must be non-null; an empty string returns all unexpired colours.
        if(!_where.isEmpty()){
            query += " AND (colour_Name LIKE ?) ";
            args = new String[]{"%" + _where + "%"};
        }

        // There is no COLLATE NOCASE here, so names sort by binary value and "Zinc" comes before
        // "amber".
        query += " ORDER BY colour_Name";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Colour c = new Colour();

                c.id = cursor.getInt(cursor.getColumnIndex("id"));
                c.colour_Name = cursor.getString(cursor.getColumnIndex("colour_Name"));

                result.add(c);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }

    /**
     * Unlike get, this ignores the expired flag, and a missing id yields an empty Colour rather
     * than null.
     */
    public Colour getById(Integer id){
        Colour c = new Colour();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE id = ?";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{String.valueOf(id)});

        if (cursor.moveToFirst()) {
            c.id = cursor.getInt(cursor.getColumnIndex("id"));
            c.colour_Name = cursor.getString(cursor.getColumnIndex("colour_Name"));
        }
        cursor.close();

        return c;
    }
}
