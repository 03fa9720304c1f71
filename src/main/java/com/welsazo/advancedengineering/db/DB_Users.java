/*
 * Stores User records in a users table keyed by a text id, along with a toBeSynced flag that the
 * caller sets on each write. get lists the users not marked expired, sorted by first name ignoring
 * case. getForSync lists every flagged user, expired or not. Both readers open the readable
 * database from Shared.db, while add and update write through the database the caller supplies.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.User;

import java.util.ArrayList;

public class DB_Users {

    public final String TABLE_NAME = "users";

    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id TEXT PRIMARY KEY, " +
            "firstname TEXT, " +
            "lastname TEXT, " +
            "pin TEXT, " +
            "expired INTEGER, " +
            "toBeSynced INTEGER) ";

    /**
     * SQLite stores the Boolean flag as 1 or 0, which is the value getForSync matches with
     * toBeSynced = 1. A false return means insert gave -1, for instance when the id is already
     * present.
     */
    public Boolean add(SQLiteDatabase database, User user, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("firstname", user.firstname);
        values.put("lastname", user.lastname);
        values.put("pin", user.pin);
        values.put("expired", user.expired);
        values.put("toBeSynced", toBeSynced);
        long result = database.insert(TABLE_NAME, null, values);
        if (result > 0) return true;
        return false;
    }

    /**
     * Matches on the text id and overwrites all columns, including the sync flag. Returns false
     * when no row has that id.
     */
    public Boolean update(SQLiteDatabase database, User user, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("id", user.id);
        values.put("firstname", user.firstname);
        values.put("lastname", user.lastname);
        values.put("pin", user.pin);
        values.put("expired", user.expired);
        values.put("toBeSynced", toBeSynced);
        long result = database.update(TABLE_NAME, values, "id" + " = ?", new String[] { String.valueOf(user.id) });
        if (result > 0) return true;
        return false;
    }

    public ArrayList<User> get() {
        ArrayList<User> data = new ArrayList<>();
        // COLLATE NOCASE puts "alice" before "Bob", instead of the byte order that would sort
        // capitals first.
        String query = "SELECT * FROM users WHERE expired = 0 ORDER BY firstname COLLATE NOCASE ASC;";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[] {});
        if (cursor.moveToFirst()) {
            do {
                User item = new User();
                item.id = cursor.getString(cursor.getColumnIndex("id"));
                item.firstname = cursor.getString(cursor.getColumnIndex("firstname"));
                item.lastname = cursor.getString(cursor.getColumnIndex("lastname"));
                item.pin = cursor.getString(cursor.getColumnIndex("pin"));
                item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
                data.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

    /**
     * Reads the same columns as get, but the toBeSynced value itself is not copied into User.
     * Every returned item came from a row with the flag set to 1.
     */
    public ArrayList<User> getForSync() {
        ArrayList<User> data = new ArrayList<>();
        String query = "SELECT * FROM users WHERE toBeSynced = 1";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                User item = new User();
                item.id = cursor.getString(cursor.getColumnIndex("id"));
                item.firstname = cursor.getString(cursor.getColumnIndex("firstname"));
                item.lastname = cursor.getString(cursor.getColumnIndex("lastname"));
                item.pin = cursor.getString(cursor.getColumnIndex("pin"));
                item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
                data.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

}
