/*
 * Saves crane maintenance inspections across four SQLite tables and reads back the ones still
 * waiting to be synced. add writes through the database handle the caller passes. It inserts one
 * inspection row, then each question row with that question's images keyed by the new question id,
 * then the inspection's own images keyed by the inspection id. getForSync works the other way
 * through Shared.db: it selects rows with toBeSynced = 1 and rebuilds each one with nested queries
 * for its questions, each question's images and the inspection images. The CREATE_TABLE strings
 * hold the schema and are not run here, and their column names must match the keys that add and
 * getForSync use.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Question;
import com.welsazo.advancedengineering.models.Crane_Maintenance_Inspection_Question_Image;

import java.util.ArrayList;

public class DB_Crane_Maintenance_Inspections {
    public final String TABLE_NAME = "crane_Maintenance_Inspections";
    public final String TABLE_NAME_QUESTIONS = "crane_Maintenance_Inspection_Questions";
    public final String TABLE_NAME_IMAGES = "crane_Maintenance_Inspection_Images";
    public final String TABLE_NAME_QUESTION_IMAGES = "crane_Maintenance_Inspection_Question_Images";
    /**
     * Parent table. id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns it and db.insert
     * returns it, and add then uses it as the parent key of every child row. toBeSynced holds the
     * flag that getForSync filters on.
     */
    public String CREATE_TABLE = "" +
            "CREATE TABLE " + this.TABLE_NAME + " (" +
            " id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " equipment_Id TEXT," +
            " inspected_At TEXT," +
            " tablet_User_Id TEXT," +
            " location_Inspection_Id TEXT," +
            " safe_For_Use INTEGER," +
            " customer_Signature TEXT," +
            " customer_Signature_Date TEXT," +
            " customer_Name TEXT," +
            " hhis TEXT," +
            " rams_Id TEXT," +
            " toBeSynced INTEGER" +
            ") ";
    /**
     * Each question row points back to its inspection through crane_Maintenance_Inspection_Id. Its
     * own generated id becomes the key used by rows in the question images table.
     */
    public String CREATE_TABLE_QUESTIONS = "" +
            "CREATE TABLE " + this.TABLE_NAME_QUESTIONS + " (" +
            " id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " position INTEGER," +
            " number INTEGER," +
            " question TEXT," +
            " LT INTEGER," +
            " CT INTEGER," +
            " H INTEGER," +
            " general INTEGER," +
            " remarks INTEGER," +
            " crane_Maintenance_Inspection_Id INTEGER" +
            ") ";
    /**
     * Images of the whole inspection, linked straight to the inspection row.
     */
    public String CREATE_TABLE_IMAGES = "" +
            "CREATE TABLE " + this.TABLE_NAME_IMAGES + " (" +
            " id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " image TEXT," +
            " image_Taken_At TEXT," +
            " crane_Maintenance_Inspection_Id INTEGER" +
            ")";
    /**
     * Images for a single question, linked by the question's generated id and not the inspection
     * id. Reaching them from an inspection takes a question lookup first, as getForSync does.
     */
    public String CREATE_TABLE_QUESTION_IMAGES = "" +
            "CREATE TABLE " + this.TABLE_NAME_QUESTION_IMAGES + " (" +
            " id INTEGER PRIMARY KEY AUTOINCREMENT," +
            " image TEXT," +
            " image_Taken_At TEXT," +
            " description TEXT," +
            " crane_Maintenance_Inspection_Question_Id INTEGER" +
            ")";

    /**
     * Inserts the inspection and its whole tree of questions and images, and returns the new
     * inspection row id, or -1 when SQLiteDatabase.insert fails. Each row is a separate insert and
     * no transaction is opened here. toBeSynced is bound as 1 for true and 0 for false, so passing
     * true makes the row match the toBeSynced = 1 filter in getForSync.
     */
    public long add(SQLiteDatabase db, Crane_Maintenance_Inspection inspection, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("equipment_Id", inspection.equipment_Id);
        values.put("inspected_At", inspection.inspected_At);
        values.put("tablet_User_Id", inspection.tablet_User_Id);
        values.put("location_Inspection_Id", inspection.location_Inspection_Id);
        values.put("safe_For_Use", inspection.safe_For_Use);
        values.put("customer_Signature", inspection.customer_Signature);
        values.put("customer_Signature_Date", inspection.customer_Signature_Date);
        values.put("customer_Name", inspection.customer_Name);
        values.put("hhis", inspection.hhis);
        values.put("rams_Id", inspection.rams_Id);
        values.put("toBeSynced", toBeSynced);
        Long inspectionId = db.insert(this.TABLE_NAME, null, values);
        // Questions are walked by index in list order, so their generated ids rise in that same
        // order. The list must be non-null, or size() throws.
        for (int i = 0; i < inspection.Crane_Maintenance_Inspection_Questions.size(); i++) {
            Crane_Maintenance_Inspection_Question question = inspection.Crane_Maintenance_Inspection_Questions.get(i);
            ContentValues questionValues = new ContentValues();
            questionValues.put("position", question.position);
            questionValues.put("number", question.number);
            questionValues.put("question", question.question);
            questionValues.put("LT", question.LT);
            questionValues.put("CT", question.CT);
            questionValues.put("H", question.H);
            questionValues.put("general", question.general);
            questionValues.put("remarks", question.remarks);
            questionValues.put("crane_Maintenance_Inspection_Id", inspectionId);
            Long questionId = db.insert(this.TABLE_NAME_QUESTIONS, null, questionValues);
            // A question's images are written only when its own insert returned a positive id,
            // because that id is the key they carry. Example: a question stored as id 7 with two
            // images gives two rows whose crane_Maintenance_Inspection_Question_Id is 7.
            if (questionId > 0)
                for (Crane_Maintenance_Inspection_Question_Image image : question.Crane_Maintenance_Inspection_Question_Images) {
                    ContentValues questionImageValues = new ContentValues();
                    questionImageValues.put("image", image.image);
                    questionImageValues.put("image_Taken_At", image.image_Taken_At);
                    questionImageValues.put("description", image.description);
                    questionImageValues.put("crane_Maintenance_Inspection_Question_Id", questionId);
                    db.insert(this.TABLE_NAME_QUESTION_IMAGES, null, questionImageValues);
                }
        }
        // Inspection-level images go in after all the questions, and only when the parent insert
        // returned a positive id.
        if (inspectionId > 0)
            for (Crane_Maintenance_Inspection_Image image : inspection.Crane_Maintenance_Inspection_Images) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("image", image.image);
                imageValues.put("image_Taken_At", image.image_Taken_At);
                imageValues.put("crane_Maintenance_Inspection_Id", inspectionId);
                db.insert(this.TABLE_NAME_IMAGES, null, imageValues);
            }
        return inspectionId;
    }

    /**
     * Rebuilds each inspection flagged toBeSynced = 1 as a full object graph. It reads through
     * Shared.db rather than a passed handle and leaves the flag as it is, so repeated calls return
     * the same inspections until something else clears toBeSynced. It runs one question query and
     * one image query per inspection, plus one image query per question. For 3 inspections with 10
     * questions each, that is 1 + 3 + 30 + 3 = 37 queries.
     */
    public ArrayList<Crane_Maintenance_Inspection> getForSync() {
        ArrayList<Crane_Maintenance_Inspection> results = new ArrayList<>();
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + this.TABLE_NAME + " WHERE toBeSynced = 1", new String[0]);
        if (cursor.moveToFirst()) {
            do {
                Crane_Maintenance_Inspection inspection = new Crane_Maintenance_Inspection();
                // The local row id is kept on the model so the child queries below can find this
                // inspection's rows.
                inspection.id = cursor.getInt(cursor.getColumnIndex("id"));
                inspection.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                inspection.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                inspection.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                inspection.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                // Any nonzero stored value reads as true.
                inspection.safe_For_Use = cursor.getInt(cursor.getColumnIndex("safe_For_Use")) > 0;
                inspection.customer_Signature = cursor.getString(cursor.getColumnIndex("customer_Signature"));
                inspection.customer_Signature_Date = cursor.getString(cursor.getColumnIndex("customer_Signature_Date"));
                inspection.customer_Name = cursor.getString(cursor.getColumnIndex("customer_Name"));
                inspection.hhis = cursor.getString(cursor.getColumnIndex("hhis"));
                inspection.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
                // Questions are matched by the inspection's local id. There is no ORDER BY, so
                // they come back in whatever order SQLite returns them.
                String query = "SELECT * FROM " + this.TABLE_NAME_QUESTIONS + " WHERE crane_Maintenance_Inspection_Id = " + inspection.id;
                Cursor questionCursor = Shared.db.getReadableDatabase().rawQuery(query, new String[0]);
                // Questions are appended to the list the new model object already holds. Unlike
                // the two image lists, this list is not replaced here.
                if (questionCursor.moveToFirst())
                    do {
                        Crane_Maintenance_Inspection_Question question = new Crane_Maintenance_Inspection_Question();
                        question.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        question.number = questionCursor.getInt(questionCursor.getColumnIndex("number"));
                        question.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        question.LT = questionCursor.getInt(questionCursor.getColumnIndex("LT"));
                        question.CT = questionCursor.getInt(questionCursor.getColumnIndex("CT"));
                        question.H = questionCursor.getInt(questionCursor.getColumnIndex("H"));
                        question.general = questionCursor.getInt(questionCursor.getColumnIndex("general"));
                        question.remarks = questionCursor.getString(questionCursor.getColumnIndex("remarks"));
                        // The question's row id is read only to look up its images and is not
                        // stored on the model.
                        Integer questionId = questionCursor.getInt(questionCursor.getColumnIndex("id"));
                        question.Crane_Maintenance_Inspection_Question_Images = new ArrayList<>();
                        String questionImageQuery = "SELECT image, image_Taken_At, description FROM " + this.TABLE_NAME_QUESTION_IMAGES + " WHERE crane_Maintenance_Inspection_Question_Id = ?";
                        Cursor questionImageCursor = Shared.db.getReadableDatabase().rawQuery(questionImageQuery, new String[]{String.valueOf(questionId)});
                        if (questionImageCursor.moveToFirst())
                            do {
                                Crane_Maintenance_Inspection_Question_Image image = new Crane_Maintenance_Inspection_Question_Image();
                                image.image = questionImageCursor.getString(questionImageCursor.getColumnIndex("image"));
                                image.image_Taken_At = questionImageCursor.getString(questionImageCursor.getColumnIndex("image_Taken_At"));
                                image.description = questionImageCursor.getString(questionImageCursor.getColumnIndex("description"));
                                question.Crane_Maintenance_Inspection_Question_Images.add(image);
                            } while (questionImageCursor.moveToNext());
                        // Each image cursor is closed before the next question is read. At most
                        // three cursors are open at once: the inspection cursor, the question
                        // cursor and one image cursor.
                        questionImageCursor.close();
                        inspection.Crane_Maintenance_Inspection_Questions.add(question);
                    } while (questionCursor.moveToNext());
                questionCursor.close();
                // A fresh list replaces whatever the model held, so only this inspection's stored
                // images end up in it.
                inspection.Crane_Maintenance_Inspection_Images = new ArrayList<>();
                String imageQuery = "SELECT image, image_Taken_At FROM " + this.TABLE_NAME_IMAGES + " WHERE crane_Maintenance_Inspection_Id = ?";
                Cursor imageCursor = Shared.db.getReadableDatabase().rawQuery(imageQuery, new String[]{String.valueOf(inspection.id)});
                if (imageCursor.moveToFirst())
                    do {
                        Crane_Maintenance_Inspection_Image image = new Crane_Maintenance_Inspection_Image();
                        image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                        image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                        inspection.Crane_Maintenance_Inspection_Images.add(image);
                    } while (imageCursor.moveToNext());
                imageCursor.close();
                results.add(inspection);
            } while (cursor.moveToNext());
        }
        // Closing here after the loop also covers the empty case, where moveToFirst returned false
        // and an empty list is returned.
        cursor.close();
        return results;
    }
}
