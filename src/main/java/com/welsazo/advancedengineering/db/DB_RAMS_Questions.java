/*
 * Keeps the rams_Questions catalogue. add and update write question definitions through a database
 * passed in by the caller, and get reads the live questions of one RAMS type through Shared.db.
 * DB_RAMS also reads the rams_Type, position, title, question, question_Type and question_Group
 * columns when it joins answers to their questions.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.RAMS_Question;

import java.util.ArrayList;

public class DB_RAMS_Questions {

    public final String TABLE_NAME = "rams_Questions";

    /**
     * expired is written by add and update but only used as a filter in get; it is never read back
     * into a model.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id TEXT PRIMARY KEY, " +
            "position INTEGER, " +
            "title TEXT, " +
            "question TEXT, " +
            "rams_Type INTEGER, " +
            "question_Type INTEGER, " +
            "question_Group INTEGER, " +
            "expired INTEGER)";

    public DB_RAMS_Questions () {}

    /**
     * Returns true when insert produced a row id above 0. A duplicate id makes insert return -1,
     * which gives false.
     */
    public Boolean add (SQLiteDatabase db, RAMS_Question ramsQuestion){
        ContentValues contentValues = new ContentValues();

        contentValues.put("id", ramsQuestion.id);
        contentValues.put("position", ramsQuestion.position);
        contentValues.put("title", ramsQuestion.title);
        contentValues.put("question", ramsQuestion.question);
        contentValues.put("rams_Type", ramsQuestion.rams_Type);
        contentValues.put("question_Type", ramsQuestion.question_Type);
        contentValues.put("question_Group", ramsQuestion.question_Group);
        contentValues.put("expired", ramsQuestion.expired);

        long result = db.insert(TABLE_NAME, null, contentValues);

        if (result > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Updates every column except id on the row matching ramsQuestion.id, and returns false when
     * no row has that id.
     */
    public Boolean update (SQLiteDatabase db, RAMS_Question ramsQuestion){
        ContentValues contentValues = new ContentValues();
        contentValues.put("position", ramsQuestion.position);
        contentValues.put("title", ramsQuestion.title);
        contentValues.put("question", ramsQuestion.question);
        contentValues.put("rams_Type", ramsQuestion.rams_Type);
        contentValues.put("question_Type", ramsQuestion.question_Type);
        contentValues.put("question_Group", ramsQuestion.question_Group);
        contentValues.put("expired", ramsQuestion.expired);

        long result = db.update(TABLE_NAME, contentValues, "id = ?", new String[]{ String.valueOf(ramsQuestion.id) });

        if (result > 0) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Returns the questions of the given rams_Type that are not expired, sorted by question_Group.
     */
    public ArrayList<RAMS_Question> get (int rams_Type) {
        ArrayList<RAMS_Question> ramsQuestions = new ArrayList<RAMS_Question>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // A NULL expired fails the = 0 test, so such rows are excluded as well. Within one
        // question_Group, rows come back in no guaranteed order, since position is not in the
        // ORDER BY.
        String sql = "SELECT * from " + TABLE_NAME + " WHERE rams_Type = ? AND expired = 0 ORDER BY question_Group";
        Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rams_Type) });

        if (cursor.moveToFirst()) {
            do {
                RAMS_Question ramsQuestion = new RAMS_Question();
                ramsQuestion.id = cursor.getInt(cursor.getColumnIndex("id"));
                ramsQuestion.position = cursor.getInt(cursor.getColumnIndex("position"));
                ramsQuestion.title = cursor.getString(cursor.getColumnIndex("title"));
                ramsQuestion.question = cursor.getString(cursor.getColumnIndex("question"));
                ramsQuestion.rams_Type = cursor.getInt(cursor.getColumnIndex("rams_Type"));
                ramsQuestion.question_Type = cursor.getInt(cursor.getColumnIndex("question_Type"));
                // expired is not copied, since every returned row has it equal to 0.
                ramsQuestion.question_Group = cursor.getInt(cursor.getColumnIndex("question_Group"));

                ramsQuestions.add(ramsQuestion);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return ramsQuestions;
    }
}
