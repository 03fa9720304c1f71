/*
 * Maps Training_Question objects to rows of one SQLite table and back. The schema string, add and
 * update all name the same seven columns, so a column change has to be made in each of them and in
 * both readers. Writes use whatever SQLiteDatabase the caller passes. The two readers open the
 * readable database from Shared.db themselves and return only rows with expired = 0, sorted by
 * position.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Training_Question;

import java.util.ArrayList;

public class DB_Training_Questions {

    public final String TABLE_NAME = "training_Questions";

    /**
     * The expired column holds the boolean flag as an integer. Readers treat any value above 0 as
     * true and filter on expired = 0.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INT PRIMARY KEY, " +
            "position INTEGER, " +
            "number INTEGER, " +
            "title TEXT, " +
            "question TEXT, " +
            "group_Num INTEGER, " +
            "expired INTEGER)";

    /**
     * Returns true when insert gives a positive row id. SQLiteDatabase.insert returns -1 when the
     * row cannot be written, for example when the id already exists, so a duplicate id yields
     * false rather than an exception.
     */
    public Boolean add(SQLiteDatabase database, Training_Question q) {
        ContentValues values = new ContentValues();
        values.put("id", q.id);
        values.put("position", q.position);
        values.put("number", q.number);
        values.put("title", q.title);
        values.put("question", q.question);
        values.put("group_Num", q.group);
        values.put("expired", q.expired);
        long result = database.insert(TABLE_NAME, null, values);
        if (result > 0) return true;
        return false;
    }

    /**
     * Rewrites every column of the row whose id equals q.id, including id itself. The result is
     * the count of changed rows, so an id not yet stored returns false and nothing is inserted.
     */
    public Boolean update(SQLiteDatabase database, Training_Question q) {
        ContentValues values = new ContentValues();
        values.put("id", q.id);
        values.put("position", q.position);
        values.put("number", q.number);
        values.put("title", q.title);
        values.put("question", q.question);
        values.put("group_Num", q.group);
        values.put("expired", q.expired);
        long result = database.update(TABLE_NAME, values, "id" + " = ?", new String[] { String.valueOf(q.id) });
        if (result > 0) return true;
        return false;
    }

    /**
     * Builds one Training_Question per cursor row. When there are no matches, moveToFirst returns
     * false and the loop is skipped, giving an empty list rather than null. The cursor is closed
     * before returning.
     */
    public ArrayList<Training_Question> getGroup1Questions() {
        ArrayList<Training_Question> data = new ArrayList<>();
        String query = "SELECT * FROM training_Questions WHERE expired = 0 AND group_Num = 1 ORDER BY position";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[] {});
        if (cursor.moveToFirst()) {
            do {
                Training_Question item = new Training_Question();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.position = cursor.getInt(cursor.getColumnIndex("position"));
                item.number = cursor.getInt(cursor.getColumnIndex("number"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.question = cursor.getString(cursor.getColumnIndex("question"));
                item.group = cursor.getInt(cursor.getColumnIndex("group_Num"));
                // Any stored value above 0 reads as true, though the query already limits rows to
                // expired = 0.
                item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
                data.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }


    /**
     * Same mapping as getGroup1Questions but for group_Num = 2, so column changes must be kept in
     * step with that method.
     */
    public ArrayList<Training_Question> getGroup2Questions() {
        ArrayList<Training_Question> data = new ArrayList<>();
        String query = "SELECT * FROM training_Questions WHERE expired = 0 AND group_Num = 2 ORDER BY position";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[] {});
        if (cursor.moveToFirst()) {
            do {
                Training_Question item = new Training_Question();
                item.id = cursor.getInt(cursor.getColumnIndex("id"));
                item.position = cursor.getInt(cursor.getColumnIndex("position"));
                item.number = cursor.getInt(cursor.getColumnIndex("number"));
                item.title = cursor.getString(cursor.getColumnIndex("title"));
                item.question = cursor.getString(cursor.getColumnIndex("question"));
                item.group = cursor.getInt(cursor.getColumnIndex("group_Num"));
                item.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0 ? true : false;
                data.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

}
