/*
 * Persists MEP maintenance inspections as a four-table tree and reads back the ones flagged for
 * syncing. add writes the inspection row first, then each question linked by the new inspection
 * id, then each question's images linked by the new question id, and finally the inspection-level
 * images. That order is required because every child row needs the id its parent's insert
 * returned. getForSync walks the same tree with nested cursors to rebuild each inspection with its
 * questions, question images and images. Writes use the handle the caller passes; reads go through
 * the shared helper's readable database.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Image;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Question;
import com.welsazo.advancedengineering.models.MEP_Maintenance_Inspection_Question_Image;

import java.util.ArrayList;

public class DB_MEP_Maintenance_Inspections {
    public final String TABLE_NAME = "mep_Maintenance_Inspections";
    public final String TABLE_NAME_QUESTIONS = "mep_Maintenance_Inspection_Questions";
    public final String TABLE_NAME_IMAGES = "mep_Maintenance_Inspection_Images";
    public final String TABLE_NAME_QUESTION_IMAGES = "mep_Maintenance_Inspection_Question_Images";

    /**
     * All four tables use AUTOINCREMENT ids, so SQLite assigns them starting at 1 and never reuses
     * one. The INTEGER flag columns hold booleans as 1 or 0, and toBeSynced selects which rows
     * getForSync returns.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tablet_User_Id TEXT, location_Inspection_Id TEXT, purpose_Of_Examination_Id INTEGER," +
            " voltage TEXT, hz_Voltage TEXT, kg_Voltage TEXT, pn_Voltage TEXT, description_Work TEXT, engineer_Name TEXT, contact_Num TEXT, emergency_Contact TEXT, site_First_Aid TEXT, location TEXT, order_Num TEXT, site_Induction TEXT," +
            " barriers TEXT, last_Inspection_Date TEXT, machine_Hours TEXT, rams INTEGER, sop INTEGER, ptw INTEGER, ap INTEGER, map INTEGER, hvp INTEGER, lwp INTEGER, pip INTEGER, prg INTEGER, pcs INTEGER, hwp INTEGER, whp INTEGER, mewp INTEGER," +
            " ppe INTEGER, sip INTEGER, tag INTEGER, return_To_Service INTEGER, engineer_Signature TEXT, operator_Signature TEXT, manager_Signature TEXT, additional_Comments TEXT, rams_Id TEXT, operator_Name TEXT, manager_Name TEXT, toBeSynced INTEGER) ";
    /**
     * Child table: each row points at its inspection through mep_Maintenance_Inspection_Id, and
     * position is stored and read back as given.
     */
    public String CREATE_TABLE_QUESTIONS = "CREATE TABLE " + TABLE_NAME_QUESTIONS + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, title TEXT, question TEXT, response INTEGER, comments INTEGER, mep_Maintenance_Inspection_Id INTEGER) ";
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, image_Taken_At TEXT, mep_Maintenance_Inspection_Id INTEGER)";
    /**
     * Grandchild table: each image attaches to a question row by the question's generated id, not
     * to the inspection directly.
     */
    public String CREATE_TABLE_QUESTION_IMAGES = "CREATE TABLE " + TABLE_NAME_QUESTION_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, image_Taken_At TEXT, description TEXT, mep_Maintenance_Inspection_Question_Id INTEGER)";

    /**
     * Inserts the inspection and its whole tree and returns the new inspection id, or -1 if SQLite
     * rejected the parent row. No id is put, so the autoincrement column assigns one. Both the
     * question list and the inspection image list on the model are iterated, so neither may be
     * null.
     */
    public long add(SQLiteDatabase db, MEP_Maintenance_Inspection inspection, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("equipment_Id", inspection.equipment_Id);
        values.put("inspected_At", inspection.inspected_At);
        values.put("tablet_User_Id", inspection.tablet_User_Id);
        values.put("location_Inspection_Id", inspection.location_Inspection_Id);
        values.put("purpose_Of_Examination_Id", inspection.purpose_Of_Examination_Id);
        values.put("voltage", inspection.voltage);
        values.put("hz_Voltage", inspection.hz_Voltage);
        values.put("kg_Voltage", inspection.kg_Voltage);
        values.put("pn_Voltage", inspection.pn_Voltage);
        values.put("description_Work", inspection.description_Work);
        values.put("engineer_Name", inspection.engineer_Name);
        values.put("contact_Num", inspection.contact_Num);
        values.put("emergency_Contact", inspection.emergency_Contact);
        values.put("site_First_Aid", inspection.site_First_Aid);
        values.put("location", inspection.location);
        values.put("order_Num", inspection.order_Num);
        values.put("site_Induction", inspection.site_Induction);
        values.put("barriers", inspection.barriers);
        values.put("last_Inspection_Date", inspection.last_Inspection_Date);
        values.put("machine_Hours", inspection.machine_Hours);
        values.put("rams", inspection.rams);
        values.put("sop", inspection.sop);
        values.put("ptw", inspection.ptw);
        values.put("ap", inspection.ap);
        values.put("map", inspection.map);
        values.put("hvp", inspection.hvp);
        values.put("lwp", inspection.lwp);
        values.put("pip", inspection.pip);
        values.put("prg", inspection.prg);
        values.put("pcs", inspection.pcs);
        values.put("hwp", inspection.hwp);
        values.put("whp", inspection.whp);
        values.put("mewp", inspection.mewp);
        values.put("ppe", inspection.ppe);
        values.put("sip", inspection.sip);
        values.put("tag", inspection.tag);
        values.put("return_To_Service", inspection.return_To_Service);
        values.put("engineer_Signature", inspection.engineer_Signature);
        values.put("operator_Name", inspection.operator_Name);
        values.put("operator_Signature", inspection.operator_Signature);
        values.put("manager_Name", inspection.manager_Name);
        values.put("manager_Signature", inspection.manager_Signature);
        values.put("additional_Comments", inspection.additional_Comments);
        values.put("rams_Id", inspection.rams_Id);
        // Stored as 1 or 0. getForSync only picks up rows whose value is exactly 1, so passing
        // false keeps the inspection out of its results.
        values.put("toBeSynced", toBeSynced);

        // The returned rowid becomes the foreign key for every question and inspection image
        // inserted below.
        long insertId = db.insert(TABLE_NAME, null, values);

        for (int i = 0; i < inspection.MEP_Maintenance_Inspection_Questions.size(); i++) {
            MEP_Maintenance_Inspection_Question question = inspection.MEP_Maintenance_Inspection_Questions.get(i);

            ContentValues questionValues = new ContentValues();
            questionValues.put("position", question.position);
            questionValues.put("title", question.title);
            questionValues.put("question", question.question);
            questionValues.put("response", question.response);
            questionValues.put("comments", question.comments);
            // Links the question to the inspection through the id generated just above.
            questionValues.put("mep_Maintenance_Inspection_Id", insertId);

            long insertQuestionId = db.insert(TABLE_NAME_QUESTIONS, null, questionValues);

            // Images are written only for questions that were stored, because a failed insert
            // returns -1 and leaves no question id to link them to.
            if (insertQuestionId > 0) {
                for (MEP_Maintenance_Inspection_Question_Image image : question.MEP_Maintenance_Inspection_Question_Images) {
                    ContentValues questionImageValues = new ContentValues();
                    questionImageValues.put("image", image.image);
                    questionImageValues.put("image_Taken_At", image.image_Taken_At);
                    questionImageValues.put("description", image.description);
                    questionImageValues.put("mep_Maintenance_Inspection_Question_Id", insertQuestionId);

                    // The return value is not checked, so one image that fails to insert neither
                    // stops the remaining images nor changes what add returns.
                    db.insert(TABLE_NAME_QUESTION_IMAGES, null, questionImageValues);
                }
            }
        }

        // Inspection-level images are written only when the parent insert produced a positive id.
        if (insertId > 0) {
            for (MEP_Maintenance_Inspection_Image image : inspection.MEP_Maintenance_Inspection_Images) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("image", image.image);
                imageValues.put("image_Taken_At", image.image_Taken_At);
                imageValues.put("mep_Maintenance_Inspection_Id", insertId);

                db.insert(TABLE_NAME_IMAGES, null, imageValues);
            }
        }

        return insertId;
    }

    /**
     * Loads every inspection with toBeSynced = 1, each with its questions, question images and
     * inspection images, into one list. For N inspections with Q questions each, it runs 1 + N·(2
     * + Q) queries: the inspection scan, plus one question query and one image query per
     * inspection, plus one image query per question. With 2 inspections of 3 questions each, that
     * is 1 + 2·5 = 11 queries.
     */
    public ArrayList<MEP_Maintenance_Inspection> getForSync() {
        ArrayList<MEP_Maintenance_Inspection> inspections = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[0]);

        // Check if there are any records from top to bottom
        if (cursor.moveToFirst()) {
            do {
                MEP_Maintenance_Inspection inspection = new MEP_Maintenance_Inspection();
                // The id is kept on the model because both child queries below select by it.
                inspection.id = cursor.getInt(cursor.getColumnIndex("id"));
                inspection.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                inspection.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                inspection.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                inspection.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                inspection.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
                inspection.voltage = cursor.getString(cursor.getColumnIndex("voltage"));
                inspection.hz_Voltage = cursor.getString(cursor.getColumnIndex("hz_Voltage"));
                inspection.kg_Voltage = cursor.getString(cursor.getColumnIndex("kg_Voltage"));
                inspection.pn_Voltage = cursor.getString(cursor.getColumnIndex("pn_Voltage"));
                inspection.description_Work = cursor.getString(cursor.getColumnIndex("description_Work"));
                inspection.engineer_Name = cursor.getString(cursor.getColumnIndex("engineer_Name"));
                inspection.contact_Num = cursor.getString(cursor.getColumnIndex("contact_Num"));
                inspection.emergency_Contact = cursor.getString(cursor.getColumnIndex("emergency_Contact"));
                inspection.site_First_Aid = cursor.getString(cursor.getColumnIndex("site_First_Aid"));
                inspection.location = cursor.getString(cursor.getColumnIndex("location"));
                inspection.order_Num = cursor.getString(cursor.getColumnIndex("order_Num"));
                inspection.site_Induction = cursor.getString(cursor.getColumnIndex("site_Induction"));
                inspection.barriers = cursor.getString(cursor.getColumnIndex("barriers"));
                inspection.last_Inspection_Date = cursor.getString(cursor.getColumnIndex("last_Inspection_Date"));
                inspection.machine_Hours = cursor.getString(cursor.getColumnIndex("machine_Hours"));
                // Each flag becomes a boolean by testing the stored integer against zero,
                // mirroring how add stored the values as 1 or 0.
                inspection.rams = cursor.getInt(cursor.getColumnIndex("rams")) > 0;
                inspection.sop = cursor.getInt(cursor.getColumnIndex("sop")) > 0;
                inspection.ptw = cursor.getInt(cursor.getColumnIndex("ptw")) > 0;
                inspection.ap = cursor.getInt(cursor.getColumnIndex("ap")) > 0;
                inspection.map = cursor.getInt(cursor.getColumnIndex("map")) > 0;
                inspection.hvp = cursor.getInt(cursor.getColumnIndex("hvp")) > 0;
                inspection.lwp = cursor.getInt(cursor.getColumnIndex("lwp")) > 0;
                inspection.pip = cursor.getInt(cursor.getColumnIndex("pip")) > 0;
                inspection.prg = cursor.getInt(cursor.getColumnIndex("prg")) > 0;
                inspection.pcs = cursor.getInt(cursor.getColumnIndex("pcs")) > 0;
                inspection.hwp = cursor.getInt(cursor.getColumnIndex("hwp")) > 0;
                inspection.whp = cursor.getInt(cursor.getColumnIndex("whp")) > 0;
                inspection.mewp = cursor.getInt(cursor.getColumnIndex("mewp")) > 0;
                inspection.ppe = cursor.getInt(cursor.getColumnIndex("ppe")) > 0;
                inspection.sip = cursor.getInt(cursor.getColumnIndex("sip")) > 0;
                inspection.tag = cursor.getInt(cursor.getColumnIndex("tag")) > 0;
                inspection.return_To_Service = cursor.getInt(cursor.getColumnIndex("return_To_Service")) > 0;
                inspection.engineer_Signature = cursor.getString(cursor.getColumnIndex("engineer_Signature"));
                inspection.operator_Name = cursor.getString(cursor.getColumnIndex("operator_Name"));
                inspection.operator_Signature = cursor.getString(cursor.getColumnIndex("operator_Signature"));
                inspection.manager_Name = cursor.getString(cursor.getColumnIndex("manager_Name"));
                inspection.manager_Signature = cursor.getString(cursor.getColumnIndex("manager_Signature"));
                inspection.additional_Comments = cursor.getString(cursor.getColumnIndex("additional_Comments"));
                inspection.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));

                // inspection.id was just read with getInt, so the concatenated text holds only
                // digits.
                String questionQuery = "SELECT * FROM " + TABLE_NAME_QUESTIONS + " WHERE mep_Maintenance_Inspection_Id = " + inspection.id;
                Cursor questionCursor = Shared.db.getReadableDatabase().rawQuery(questionQuery, new String[0]);

                // Check if there are any records from top to bottom
                if (questionCursor.moveToFirst()) {
                    do {
                        MEP_Maintenance_Inspection_Question question = new MEP_Maintenance_Inspection_Question();
                        question.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        question.title = questionCursor.getString(questionCursor.getColumnIndex("title"));
                        question.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        question.response = questionCursor.getInt(questionCursor.getColumnIndex("response"));
                        question.comments = questionCursor.getString(questionCursor.getColumnIndex("comments"));
                        // The question id is used only to fetch this question's images; it is not
                        // copied onto the question model.
                        Integer questionId = questionCursor.getInt(questionCursor.getColumnIndex("id"));

                        // A fresh list is assigned so the images loaded below are the only ones on
                        // the question.
                        question.MEP_Maintenance_Inspection_Question_Images = new ArrayList<>();

                        // Only the three columns copied onto the model are selected; the question
                        // id is bound as a parameter.
                        Cursor questionImageCursor = Shared.db.getReadableDatabase().rawQuery("SELECT image, image_Taken_At, description FROM " + TABLE_NAME_QUESTION_IMAGES + " WHERE mep_Maintenance_Inspection_Question_Id = ?", new String[]{String.valueOf(questionId)});

                        // Check if there are any records from top to bottom
                        if (questionImageCursor.moveToFirst()) {
                            do {
                                MEP_Maintenance_Inspection_Question_Image image = new MEP_Maintenance_Inspection_Question_Image();
                                image.image = questionImageCursor.getString(questionImageCursor.getColumnIndex("image"));
                                image.image_Taken_At = questionImageCursor.getString(questionImageCursor.getColumnIndex("image_Taken_At"));
                                image.description = questionImageCursor.getString(questionImageCursor.getColumnIndex("description"));
                                question.MEP_Maintenance_Inspection_Question_Images.add(image);

                            } while (questionImageCursor.moveToNext());
                        }
                        // Each inner cursor is closed before the next question is read, so at most
                        // three cursors are open at once.
                        questionImageCursor.close();

                        // Appended to the question list the new inspection model already holds.
                        // Unlike the two image lists, this list is not replaced here, so the model
                        // must create it itself.
                        inspection.MEP_Maintenance_Inspection_Questions.add(question);

                    } while (questionCursor.moveToNext());
                }
                questionCursor.close();

                // A fresh list is assigned so only this inspection's images end up on it.
                inspection.MEP_Maintenance_Inspection_Images = new ArrayList<>();

                // Inspection images are fetched by the inspection id, separately from the question
                // images.
                Cursor imageCursor = Shared.db.getReadableDatabase().rawQuery("SELECT image, image_Taken_At FROM " + TABLE_NAME_IMAGES + " WHERE mep_Maintenance_Inspection_Id = ?", new String[]{String.valueOf(inspection.id)});

                // Check if there are any records from top to bottom
                if (imageCursor.moveToFirst()) {
                    do {
                        MEP_Maintenance_Inspection_Image image = new MEP_Maintenance_Inspection_Image();
                        image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                        image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                        inspection.MEP_Maintenance_Inspection_Images.add(image);

                    } while (imageCursor.moveToNext());
                }
                imageCursor.close();

                inspections.add(inspection);
            } while (cursor.moveToNext());
        }

        // The outer cursor is closed only after every inspection's children have been loaded.
        cursor.close();

        // An empty list, not null, is returned when no rows are waiting to sync.
        return inspections;
    }
}
