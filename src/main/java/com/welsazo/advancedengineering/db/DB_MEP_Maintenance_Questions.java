/*
 * Stores and reads maintenance questions and their common faults in two SQLite tables, using the
 * schemas in CREATE_TABLE and CREATE_TABLE_FAULTS. Writes go through a database the caller passes
 * in. Reads open the readable database from Shared.db themselves. No method here deletes a row; a
 * row is hidden from every read by giving it a non-zero expired value. Questions come back ordered
 * by position, and fault lookups do substring search through SQL LIKE with bound parameters.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Question_Common_Fault;

import java.util.ArrayList;

public class DB_MEP_Maintenance_Questions {
    public final String TABLE_NAME = "mep_Maintenance_Questions";
    public final String TABLE_NAME_FAULTS = "mep_Maintenance_Question_Common_Faults";

    /**
     * The id column is declared INT, not INTEGER, so it is not an alias of SQLite's rowid; each
     * row's id is the value taken from the model.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INT PRIMARY KEY, "
            + "position INTEGER, "
            + "title TEXT, "
            + "question TEXT, "
            + "expired INTEGER)";

    public String CREATE_TABLE_FAULTS = "CREATE TABLE " + TABLE_NAME_FAULTS + " ( id INT PRIMARY KEY, "
            + "fault TEXT, "
            + "expired INTEGER)";

    /**
     * Inserts one question with its own id; db.insert reports failure as -1, so any positive row
     * ID counts as success, and a duplicate id breaks the primary key and gives false.
     */
    public Boolean add(SQLiteDatabase db, MEP_Maintenance_Question question) {
        ContentValues values = new ContentValues();

        values.put("id", question.id);
        values.put("position", question.position);
        values.put("title", question.title);
        values.put("question", question.question);
        // The boolean expired flag is bound as 1 or 0, which the expired = 0 filters below rely
        // on.
        values.put("expired", question.expired);

        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId > 0) {
            return true;
        }

        return false;
    }

    /**
     * Overwrites every column of the row matching question.id; the result is true only when a row
     * matched, so an unknown id gives false rather than inserting.
     */
    public Boolean update(SQLiteDatabase db, MEP_Maintenance_Question question) {
        ContentValues values = new ContentValues();

        values.put("id", question.id);
        values.put("position", question.position);
        values.put("title", question.title);
        values.put("question", question.question);
        values.put("expired", question.expired);

        int rowsAffected = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(question.id)});
        if (rowsAffected > 0) {
            return true;
        }

        return false;
    }

    /**
     * Same insert-and-check pattern as add, for the faults table; a fault row has no column
     * linking it to a question.
     */
    public Boolean addFault(SQLiteDatabase db, MEP_Maintenance_Question_Common_Fault fault) {
        ContentValues values = new ContentValues();

        values.put("id", fault.id);
        values.put("fault", fault.fault);
        values.put("expired", fault.expired);

        long rowId = db.insert(TABLE_NAME_FAULTS, null, values);
        if (rowId > 0) {
            return true;
        }

        return false;
    }

    public Boolean updateFault(SQLiteDatabase db, MEP_Maintenance_Question_Common_Fault fault) {
        ContentValues values = new ContentValues();

        values.put("id", fault.id);
        values.put("fault", fault.fault);
        values.put("expired", fault.expired);

        int rowsAffected = db.update(TABLE_NAME_FAULTS, values, "id = ?", new String[]{String.valueOf(fault.id)});
        if (rowsAffected > 0) {
            return true;
        }

        return false;
    }

    /**
     * Returns only non-expired questions, sorted by ascending position; an empty table gives an
     * empty list, never null.
     */
    public ArrayList<MEP_Maintenance_Question> getQuestions() {
        ArrayList<MEP_Maintenance_Question> items = new ArrayList<>();

        final SQLiteDatabase db = Shared.db.getReadableDatabase();

        final String query = "SELECT * FROM " + TABLE_NAME
                + " WHERE expired = 0 ORDER BY position";

        Cursor c = db.rawQuery(query, new String[]{});
        if (c.moveToFirst()) {
            do {
                MEP_Maintenance_Question question = new MEP_Maintenance_Question();

                question.id = c.getInt(c.getColumnIndex("id"));
                question.position = c.getInt(c.getColumnIndex("position"));
                question.title = c.getString(c.getColumnIndex("title"));
                question.question = c.getString(c.getColumnIndex("question"));
                // The WHERE clause limits rows to expired = 0, so this always evaluates to false
                // for rows read here.
                question.expired = c.getInt(c.getColumnIndex("expired")) > 0 ? true : false;

                items.add(question);
            } while (c.moveToNext());
        }

        c.close();

        return items;
    }

    /**
     * fault must not be null, since isEmpty is called on it. A non-empty value becomes a
     * contains-match pattern: "pump" binds as %pump% and matches "Water pump leak". An empty
     * string skips LIKE and returns every non-expired fault. No ORDER BY is applied, and expired
     * is not read back into the items.
     */
    public ArrayList<MEP_Maintenance_Question_Common_Fault> getCommonFaults(String fault) {
        ArrayList<MEP_Maintenance_Question_Common_Fault> faults = new ArrayList<>();

        final SQLiteDatabase db = Shared.db.getReadableDatabase();

        String query = "SELECT * FROM "+TABLE_NAME_FAULTS+" ";
        String[] args = new String[]{};

        if(!fault.isEmpty()) {
            query += "WHERE (fault LIKE ?) AND expired = 0";
            args = new String[]{"%" + fault + "%"};
        } else {
            query += "WHERE expired = 0";
        }

        Cursor c = db.rawQuery(query, args);
        if (c.moveToFirst()) {
            do {
                MEP_Maintenance_Question_Common_Fault item = new MEP_Maintenance_Question_Common_Fault();

                item.id = c.getInt(c.getColumnIndex("id"));
                item.fault = c.getString(c.getColumnIndex("fault"));

                faults.add(item);
            } while (c.moveToNext());
        }

        c.close();

        return faults;
    }

    /**
     * Unlike getCommonFaults, this always applies LIKE and returns only distinct fault texts,
     * sorted alphabetically. An empty string gives %%, which matches every non-null fault; a null
     * argument becomes the pattern %null% through string concatenation.
     */
    public ArrayList<String> filterCommonFaults(String fault) {
        ArrayList<String> faults = new ArrayList<>();

        final SQLiteDatabase db = Shared.db.getReadableDatabase();

        final String query = "SELECT DISTINCT fault FROM " + TABLE_NAME_FAULTS + " WHERE expired = 0 "
        + "AND fault LIKE ? ORDER BY fault";

        Cursor c = db.rawQuery(query, new String[]{"%" + fault + "%"});
        if (c.moveToFirst()) {
            do {
                faults.add(c.getString(c.getColumnIndex("fault")));
            } while (c.moveToNext());
        }

        c.close();

        return faults;
    }
}
