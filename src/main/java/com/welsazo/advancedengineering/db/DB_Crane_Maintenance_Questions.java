/*
 * Stores and reads the reference data used to build crane maintenance checklists: questions,
 * question categories and response options. Each add/update pair takes the caller's database
 * handle and writes the record under the id the record already carries, so these tables keep ids
 * supplied from outside rather than generating them. add reports whether the insert produced a
 * row, and update reports whether any row with that id changed. The readers use Shared.db. They
 * return either the unexpired questions of one fixed category id in position order, or the
 * response texts in position order behind a blank first entry.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question_Category;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Question_Response;

import java.util.ArrayList;

public class DB_Crane_Maintenance_Questions {
    public final String TABLE_NAME = "crane_Maintenance_Questions";
    public final String TABLE_NAME_CATEGORIES = "crane_Maintenance_Question_Categories";
    public final String TABLE_NAME_RESPONSES = "crane_Maintenance_Question_Responses";
    /**
     * id is declared INT PRIMARY KEY, which in SQLite does not alias the rowid. The value
     * therefore always comes from the record, and a repeated id breaks the primary key constraint,
     * so insert returns -1.
     */
    public String CREATE_TABLE = "" +
            "CREATE TABLE " + this.TABLE_NAME + " (" +
            " id INT PRIMARY KEY," +
            " position INTEGER," +
            " number INTEGER," +
            " question TEXT," +
            " default_LT INTEGER," +
            " default_CT INTEGER," +
            " default_H INTEGER," +
            " default_General INTEGER," +
            " crane_Maintenance_Question_Category_Id INTEGER," +
            " expired INTEGER)";
    /**
     * Categories use the same caller-supplied INT PRIMARY KEY id. The question readers refer to
     * them only by the literal ids 1, 2 and 3.
     */
    public String CREATE_TABLE_CATEGORIES = "" +
            "CREATE TABLE " + this.TABLE_NAME_CATEGORIES + " (" +
            " id INT PRIMARY KEY," +
            " name TEXT," +
            " expired INTEGER)";
    /**
     * The position column sets the order of the list built by getResponses.
     */
    public String CREATE_TABLE_RESPONSES = "" +
            "CREATE TABLE " + this.TABLE_NAME_RESPONSES + " (" +
            " id INT PRIMARY KEY," +
            " response TEXT," +
            " position INTEGER," +
            " expired INTEGER)";

    /**
     * Returns true only when insert gives a positive rowid. SQLiteDatabase.insert returns -1 on
     * failure, and that includes a question whose id is already stored, so such a record gives
     * false.
     */
    public Boolean add(SQLiteDatabase db, Crane_Maintenance_Question record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("position", record.position);
        values.put("number", record.number);
        values.put("question", record.question);
        values.put("default_LT", record.default_LT);
        values.put("default_CT", record.default_CT);
        values.put("default_H", record.default_H);
        values.put("default_General", record.default_General);
        values.put("crane_Maintenance_Question_Category_Id", record.crane_Maintenance_Question_Category_Id);
        values.put("expired", record.expired);
        long id = db.insert(this.TABLE_NAME, null, values);
        if (id > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Matches on record.id and rewrites every column, including id with its own value. It returns
     * false when no row has that id, for example a question never added, because update then
     * affects 0 rows.
     */
    public Boolean update(SQLiteDatabase db, Crane_Maintenance_Question record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("position", record.position);
        values.put("number", record.number);
        values.put("question", record.question);
        values.put("default_LT", record.default_LT);
        values.put("default_CT", record.default_CT);
        values.put("default_H", record.default_H);
        values.put("default_General", record.default_General);
        values.put("crane_Maintenance_Question_Category_Id", record.crane_Maintenance_Question_Category_Id);
        values.put("expired", record.expired);
        long rowsAffected = db.update(this.TABLE_NAME, values, "id = ?", new String[]{String.valueOf(record.id)});
        if (rowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same contract as add, for categories: the caller supplies the id, and false means the insert
     * produced no row, for example because that id already exists.
     */
    public Boolean addCategory(SQLiteDatabase db, Crane_Maintenance_Question_Category record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("name", record.name);
        values.put("expired", record.expired);
        long id = db.insert(this.TABLE_NAME_CATEGORIES, null, values);
        if (id > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same contract as update, for categories: the row is matched by record.id, and 0 matched rows
     * gives false.
     */
    public Boolean updateCategory(SQLiteDatabase db, Crane_Maintenance_Question_Category record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("name", record.name);
        values.put("expired", record.expired);
        long rowsAffected = db.update(this.TABLE_NAME_CATEGORIES, values, "id = ?", new String[]{String.valueOf(record.id)});
        if (rowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Inserts a response under its supplied id. A repeated id makes insert return -1, so the
     * result is false.
     */
    public Boolean addResponse(SQLiteDatabase db, Crane_Maintenance_Question_Response record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("response", record.response);
        values.put("position", record.position);
        long id = db.insert(this.TABLE_NAME_RESPONSES, null, values);
        if (id > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Rewrites the response with record.id. It returns false when no row matched.
     */
    public Boolean updateResponse(SQLiteDatabase db, Crane_Maintenance_Question_Response record) {
        ContentValues values = new ContentValues();
        values.put("id", record.id);
        values.put("response", record.response);
        values.put("position", record.position);
        long rowsAffected = db.update(this.TABLE_NAME_RESPONSES, values, "id = ?", new String[]{String.valueOf(record.id)});
        if (rowsAffected > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the response list with a blank entry first, so the list is never empty and stored
     * responses start at index 1. Example: rows (Pass, position 1) and (Fail, position 2) give
     * ["", "Pass", "Fail"], and an empty table still gives [""]. Rows are not filtered on expired.
     */
    public ArrayList<String> getResponses() {
        ArrayList<String> results = new ArrayList<>();
        results.add("");
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT response FROM " + this.TABLE_NAME_RESPONSES + " ORDER BY position", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                results.add(cursor.getString(cursor.getColumnIndex("response")));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Returns the questions with category id 1 whose expired is 0, sorted by position. expired = 0
     * also leaves out rows where expired is NULL, because NULL = 0 is not true in SQL.
     */
    public ArrayList<Crane_Maintenance_Question> getMechanicalQuestions() {
        ArrayList<Crane_Maintenance_Question> results = new ArrayList<>();
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + this.TABLE_NAME + " WHERE crane_Maintenance_Question_Category_Id = 1 AND expired = 0 ORDER BY position", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                Crane_Maintenance_Question temp = new Crane_Maintenance_Question();
                temp.id = cursor.getInt(cursor.getColumnIndex("id"));
                temp.position = cursor.getInt(cursor.getColumnIndex("position"));
                temp.number = cursor.getInt(cursor.getColumnIndex("number"));
                temp.question = cursor.getString(cursor.getColumnIndex("question"));
                temp.default_LT = cursor.getInt(cursor.getColumnIndex("default_LT"));
                temp.default_CT = cursor.getInt(cursor.getColumnIndex("default_CT"));
                temp.default_H = cursor.getInt(cursor.getColumnIndex("default_H"));
                temp.default_General = cursor.getInt(cursor.getColumnIndex("default_General"));
                temp.crane_Maintenance_Question_Category_Id = cursor.getInt(cursor.getColumnIndex("crane_Maintenance_Question_Category_Id"));
                // Any nonzero value would read as true, but the WHERE clause already limits the
                // result to rows with expired = 0.
                temp.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
                results.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Same query and mapping as getMechanicalQuestions, but for category id 2. A change to the
     * question columns must be made in all three readers, since each maps the cursor by itself.
     */
    public ArrayList<Crane_Maintenance_Question> getBrakesQuestions() {
        ArrayList<Crane_Maintenance_Question> results = new ArrayList<>();
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + this.TABLE_NAME + " WHERE crane_Maintenance_Question_Category_Id = 2 AND expired = 0 ORDER BY position", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                Crane_Maintenance_Question temp = new Crane_Maintenance_Question();
                temp.id = cursor.getInt(cursor.getColumnIndex("id"));
                temp.position = cursor.getInt(cursor.getColumnIndex("position"));
                temp.number = cursor.getInt(cursor.getColumnIndex("number"));
                temp.question = cursor.getString(cursor.getColumnIndex("question"));
                temp.default_LT = cursor.getInt(cursor.getColumnIndex("default_LT"));
                temp.default_CT = cursor.getInt(cursor.getColumnIndex("default_CT"));
                temp.default_H = cursor.getInt(cursor.getColumnIndex("default_H"));
                temp.default_General = cursor.getInt(cursor.getColumnIndex("default_General"));
                temp.crane_Maintenance_Question_Category_Id = cursor.getInt(cursor.getColumnIndex("crane_Maintenance_Question_Category_Id"));
                temp.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
                results.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }

    /**
     * Category id 3 version of the same query and mapping. When no rows match, moveToFirst is
     * false and an empty list is returned.
     */
    public ArrayList<Crane_Maintenance_Question> getElectricalQuestions() {
        ArrayList<Crane_Maintenance_Question> results = new ArrayList<>();
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + this.TABLE_NAME + " WHERE crane_Maintenance_Question_Category_Id = 3 AND expired = 0 ORDER BY position", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                Crane_Maintenance_Question temp = new Crane_Maintenance_Question();
                temp.id = cursor.getInt(cursor.getColumnIndex("id"));
                temp.position = cursor.getInt(cursor.getColumnIndex("position"));
                temp.number = cursor.getInt(cursor.getColumnIndex("number"));
                temp.question = cursor.getString(cursor.getColumnIndex("question"));
                temp.default_LT = cursor.getInt(cursor.getColumnIndex("default_LT"));
                temp.default_CT = cursor.getInt(cursor.getColumnIndex("default_CT"));
                temp.default_H = cursor.getInt(cursor.getColumnIndex("default_H"));
                temp.default_General = cursor.getInt(cursor.getColumnIndex("default_General"));
                temp.crane_Maintenance_Question_Category_Id = cursor.getInt(cursor.getColumnIndex("crane_Maintenance_Question_Category_Id"));
                temp.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
                results.add(temp);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return results;
    }
}
