/*
 * Stores training inspections in a local SQLite table, keeps their checklist questions and photos
 * in two child tables linked by the parent row id, and reads back the inspections flagged for
 * syncing. add writes the parent row from the model, then one question row per checklist entry and
 * one image row per photo, each tagged with the parent id SQLite returned. getForSync selects
 * parents whose toBeSynced flag is 1 and, for each one, runs two more queries to rebuild its
 * question and image lists. The three CREATE statements define the columns that both methods
 * address by name, so renaming a column means changing the schema, add and getForSync together.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Training_Inspection;
import com.welsazo.advancedengineering.models.Training_Inspection_Image;
import com.welsazo.advancedengineering.models.Training_Inspection_Question;

import java.util.ArrayList;

public class DB_Training_Inspections {
    /**
     * Parent table. The question and image tables each point back to its id through
     * training_Inspection_Id.
     */
    public final String TABLE_NAME = "training_Inspections";
    public final String TABLE_NAME_QUESTIONS = "training_Inspection_Questions";
    public final String TABLE_NAME_IMAGES = "training_Inspection_Images";

    /**
     * Yes/no checklist fields such as rams, sop, ptw and tag, plus return_To_Service and
     * toBeSynced, are INTEGER columns that hold 1 or 0. training_Period is an ordinary integer,
     * not a flag. Each name here must match a key put in add and a name looked up in getForSync.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tablet_User_Id TEXT, location_Inspection_Id TEXT, next_Inspection_Date TEXT, voltage TEXT, hz_Voltage TEXT, kg_Voltage TEXT, pn_Voltage TEXT, description TEXT, engineer_Name TEXT, contact_Num TEXT, emergency_Contact TEXT, site_First_Aid TEXT, location TEXT, order_Num TEXT, site_Induction TEXT, barriers TEXT, last_Inspection_Date TEXT, machine_Hours TEXT, rams INTEGER, sop INTEGER, ptw INTEGER, ap INTEGER, map INTEGER, hvp INTEGER, lwp INTEGER, hwp INTEGER, whp INTEGER, mewp INTEGER, ppe INTEGER, sip INTEGER, tag INTEGER, customer_Name TEXT, customer_Signature TEXT, customer_Signature_Date TEXT, training_Period INTEGER, return_To_Service INTEGER, engineer_Signature TEXT, operator_Signature TEXT, manager_Signature TEXT, additional_Comments TEXT, rams_Id TEXT, operator_Name TEXT, manager_Name TEXT, toBeSynced INTEGER) ";
    /**
     * One row per checklist entry; the model's group field is stored in group_Num. getForSync
     * reads these rows without ORDER BY, so the list order follows whatever SQLite returns, while
     * position and number carry the checklist order.
     */
    public String CREATE_TABLE_QUESTIONS = "CREATE TABLE " + TABLE_NAME_QUESTIONS + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, position INTEGER, number INTEGER, title TEXT, question TEXT, group_Num INTEGER, response INTEGER, comments INTEGER, training_Inspection_Id INTEGER) ";
    /**
     * Photo rows. Each one carries its parent id in training_Inspection_Id, and no foreign-key
     * constraint enforces that link.
     */
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, image_Taken_At TEXT, training_Inspection_Id INTEGER)";

    /**
     * Writes through the caller's db, so any transaction covering the parent and child inserts is
     * the caller's to open. Returns the new parent id, or -1 if SQLite rejects the parent row.
     * Both Training_Inspection_Questions and Training_Inspection_Images must be non-null, because
     * the loops read them directly.
     */
    public long add(SQLiteDatabase db, Training_Inspection inspection, Boolean toBeSynced) {
        ContentValues inspections = new ContentValues();

        inspections.put("equipment_Id", inspection.equipment_Id);
        inspections.put("inspected_At", inspection.inspected_At);
        inspections.put("tablet_User_Id", inspection.tablet_User_Id);
        inspections.put("location_Inspection_Id", inspection.location_Inspection_Id);
        inspections.put("next_Inspection_Date", inspection.next_Inspection_Date);
        inspections.put("voltage", inspection.voltage);
        inspections.put("hz_Voltage", inspection.hz_Voltage);
        inspections.put("kg_Voltage", inspection.kg_Voltage);
        inspections.put("pn_Voltage", inspection.pn_Voltage);
        inspections.put("description", inspection.description);
        inspections.put("engineer_Name", inspection.engineer_Name);
        inspections.put("contact_Num", inspection.contact_Num);
        inspections.put("emergency_Contact", inspection.emergency_Contact);
        inspections.put("site_First_Aid", inspection.site_First_Aid);
        inspections.put("location", inspection.location);
        inspections.put("order_Num", inspection.order_Num);
        inspections.put("site_Induction", inspection.site_Induction);
        inspections.put("barriers", inspection.barriers);
        inspections.put("last_Inspection_Date", inspection.last_Inspection_Date);
        inspections.put("machine_Hours", inspection.machine_Hours);
        // Boolean checklist fields are bound as 1 or 0. For example, ppe true is stored as 1 and
        // read back as true by getForSync's above-zero test.
        inspections.put("rams", inspection.rams);
        inspections.put("sop", inspection.sop);
        inspections.put("ptw", inspection.ptw);
        inspections.put("ap", inspection.ap);
        inspections.put("map", inspection.map);
        inspections.put("hvp", inspection.hvp);
        inspections.put("lwp", inspection.lwp);
        inspections.put("hwp", inspection.hwp);
        inspections.put("whp", inspection.whp);
        inspections.put("mewp", inspection.mewp);
        inspections.put("ppe", inspection.ppe);
        inspections.put("sip", inspection.sip);
        inspections.put("tag", inspection.tag);
        inspections.put("customer_Name", inspection.customer_Name);
        inspections.put("customer_Signature", inspection.customer_Signature);
        inspections.put("customer_Signature_Date", inspection.customer_Signature_Date);
        inspections.put("training_Period", inspection.training_Period);
        inspections.put("return_To_Service", inspection.return_To_Service);
        inspections.put("engineer_Signature", inspection.engineer_Signature);
        inspections.put("operator_Name", inspection.operator_Name);
        inspections.put("operator_Signature", inspection.operator_Signature);
        inspections.put("manager_Name", inspection.manager_Name);
        inspections.put("manager_Signature", inspection.manager_Signature);
        inspections.put("additional_Comments", inspection.additional_Comments);
        inspections.put("rams_Id", inspection.rams_Id);
        // toBeSynced true is stored as 1, which is the value getForSync selects.
        inspections.put("toBeSynced", toBeSynced);

        // insert returns the new row id, or -1 on failure. Both child loops below use this value
        // as their link to the parent.
        long id = db.insert(TABLE_NAME, null, inspections);

        // One question row is inserted per list entry, in list order, each carrying id in
        // training_Inspection_Id. An empty list writes no question rows.
        for (int i = 0; i < inspection.Training_Inspection_Questions.size(); i++) {
            Training_Inspection_Question question = inspection.Training_Inspection_Questions.get(i);

            ContentValues questions = new ContentValues();
            questions.put("position", question.position);
            questions.put("number", question.number);
            questions.put("title", question.title);
            questions.put("question", question.question);
            questions.put("response", question.response);
            questions.put("comments", question.comments);
            // The model field group is stored in the group_Num column, and getForSync maps it back
            // the same way.
            questions.put("group_Num", question.group);
            questions.put("training_Inspection_Id", id);

            db.insert(TABLE_NAME_QUESTIONS, null, questions);
        }

        // Photos are written only when the parent insert succeeded; when id is -1 the image loop
        // is skipped. Example: parent id 12 gives each photo row training_Inspection_Id 12.
        if (id > 0) {
            for (Training_Inspection_Image image : inspection.Training_Inspection_Images) {
                ContentValues images = new ContentValues();
                images.put("image", image.image);
                images.put("image_Taken_At", image.image_Taken_At);
                images.put("training_Inspection_Id", id);

                db.insert(TABLE_NAME_IMAGES, null, images);
            }
        }

        return id;
    }

    /**
     * Builds one Training_Inspection for each parent row with toBeSynced = 1, including its
     * questions and images. Each parent row costs two extra queries. When nothing matches, the
     * method returns an empty list rather than null.
     */
    public ArrayList<Training_Inspection> getForSync() {

        ArrayList<Training_Inspection> trainings = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1";

        Cursor trainingCursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
        if (trainingCursor.moveToFirst()) {
            do {

                Training_Inspection training = new Training_Inspection();
                training.id = trainingCursor.getInt(trainingCursor.getColumnIndex("id"));
                training.equipment_Id = trainingCursor.getString(trainingCursor.getColumnIndex("equipment_Id"));
                training.inspected_At = trainingCursor.getString(trainingCursor.getColumnIndex("inspected_At"));
                training.tablet_User_Id = trainingCursor.getString(trainingCursor.getColumnIndex("tablet_User_Id"));
                training.location_Inspection_Id = trainingCursor.getString(trainingCursor.getColumnIndex("location_Inspection_Id"));
                training.next_Inspection_Date = trainingCursor.getString(trainingCursor.getColumnIndex("next_Inspection_Date"));
                training.voltage = trainingCursor.getString(trainingCursor.getColumnIndex("voltage"));
                training.hz_Voltage = trainingCursor.getString(trainingCursor.getColumnIndex("hz_Voltage"));
                training.kg_Voltage = trainingCursor.getString(trainingCursor.getColumnIndex("kg_Voltage"));
                training.pn_Voltage = trainingCursor.getString(trainingCursor.getColumnIndex("pn_Voltage"));
                training.description = trainingCursor.getString(trainingCursor.getColumnIndex("description"));
                training.engineer_Name = trainingCursor.getString(trainingCursor.getColumnIndex("engineer_Name"));
                training.contact_Num = trainingCursor.getString(trainingCursor.getColumnIndex("contact_Num"));
                training.emergency_Contact = trainingCursor.getString(trainingCursor.getColumnIndex("emergency_Contact"));
                training.site_First_Aid = trainingCursor.getString(trainingCursor.getColumnIndex("site_First_Aid"));
                training.location = trainingCursor.getString(trainingCursor.getColumnIndex("location"));
                training.order_Num = trainingCursor.getString(trainingCursor.getColumnIndex("order_Num"));
                training.site_Induction = trainingCursor.getString(trainingCursor.getColumnIndex("site_Induction"));
                training.barriers = trainingCursor.getString(trainingCursor.getColumnIndex("barriers"));
                training.last_Inspection_Date = trainingCursor.getString(trainingCursor.getColumnIndex("last_Inspection_Date"));
                training.machine_Hours = trainingCursor.getString(trainingCursor.getColumnIndex("machine_Hours"));
                // Each flag is true only when the stored integer is above 0. A NULL column reads
                // as 0 and so gives false.
                training.rams = trainingCursor.getInt(trainingCursor.getColumnIndex("rams")) > 0;
                training.sop = trainingCursor.getInt(trainingCursor.getColumnIndex("sop")) > 0;
                training.ptw = trainingCursor.getInt(trainingCursor.getColumnIndex("ptw")) > 0;
                training.ap = trainingCursor.getInt(trainingCursor.getColumnIndex("ap")) > 0;
                training.map = trainingCursor.getInt(trainingCursor.getColumnIndex("map")) > 0;
                training.hvp = trainingCursor.getInt(trainingCursor.getColumnIndex("hvp")) > 0;
                training.lwp = trainingCursor.getInt(trainingCursor.getColumnIndex("lwp")) > 0;
                training.hwp = trainingCursor.getInt(trainingCursor.getColumnIndex("hwp")) > 0;
                training.whp = trainingCursor.getInt(trainingCursor.getColumnIndex("whp")) > 0;
                training.mewp = trainingCursor.getInt(trainingCursor.getColumnIndex("mewp")) > 0;
                training.ppe = trainingCursor.getInt(trainingCursor.getColumnIndex("ppe")) > 0;
                training.sip = trainingCursor.getInt(trainingCursor.getColumnIndex("sip")) > 0;
                training.tag = trainingCursor.getInt(trainingCursor.getColumnIndex("tag")) > 0;
                training.customer_Name = trainingCursor.getString(trainingCursor.getColumnIndex("customer_Name"));
                training.customer_Signature = trainingCursor.getString(trainingCursor.getColumnIndex("customer_Signature"));
                training.customer_Signature_Date = trainingCursor.getString(trainingCursor.getColumnIndex("customer_Signature_Date"));
                // training_Period keeps its integer value rather than becoming a flag; a stored 3
                // reads back as 3.
                training.training_Period = trainingCursor.getInt(trainingCursor.getColumnIndex("training_Period"));
                training.return_To_Service = trainingCursor.getInt(trainingCursor.getColumnIndex("return_To_Service")) > 0;
                training.engineer_Signature = trainingCursor.getString(trainingCursor.getColumnIndex("engineer_Signature"));
                training.operator_Name = trainingCursor.getString(trainingCursor.getColumnIndex("operator_Name"));
                training.operator_Signature = trainingCursor.getString(trainingCursor.getColumnIndex("operator_Signature"));
                training.manager_Name = trainingCursor.getString(trainingCursor.getColumnIndex("manager_Name"));
                training.manager_Signature = trainingCursor.getString(trainingCursor.getColumnIndex("manager_Signature"));
                training.additional_Comments = trainingCursor.getString(trainingCursor.getColumnIndex("additional_Comments"));
                training.rams_Id = trainingCursor.getString(trainingCursor.getColumnIndex("rams_Id"));

                // training.id is an int read from the row, so appending it gives, for example,
                // WHERE training_Inspection_Id = 12, which matches the value add stored.
                String questionQuery = "SELECT * FROM " + TABLE_NAME_QUESTIONS + " WHERE training_Inspection_Id = " + training.id;
                Cursor questionCursor = Shared.db.getReadableDatabase().rawQuery(questionQuery, new String[]{});
                if (questionCursor.moveToFirst()) {
                    do {
                        Training_Inspection_Question question = new Training_Inspection_Question();
                        question.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        question.number = questionCursor.getInt(questionCursor.getColumnIndex("number"));
                        question.title = questionCursor.getString(questionCursor.getColumnIndex("title"));
                        question.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        question.response = questionCursor.getInt(questionCursor.getColumnIndex("response"));
                        // group_Num is read back into the model's group field, mirroring the
                        // mapping in add.
                        question.group = questionCursor.getInt(questionCursor.getColumnIndex("group_Num"));
                        question.comments = questionCursor.getString(questionCursor.getColumnIndex("comments"));
                        // The question list is not created anywhere in this method, so it must
                        // already exist on a new Training_Inspection for this add to work.
                        training.Training_Inspection_Questions.add(question);
                    } while (questionCursor.moveToNext());
                }
                // The question cursor is closed before the image query opens, so each parent row
                // has at most the outer cursor and one child cursor open at a time.
                questionCursor.close();

                // A fresh image list is assigned so that only the rows found below are attached to
                // this training.
                training.Training_Inspection_Images = new ArrayList<>();

                String imageQuery = "SELECT image, image_Taken_At FROM " + TABLE_NAME_IMAGES + " WHERE training_Inspection_Id = ?";
                // Here the id is bound as text, for example "12". SQLite converts it to match the
                // INTEGER column, so it finds the same rows add linked.
                Cursor imageCursor = Shared.db.getReadableDatabase().rawQuery(imageQuery, new String[]{String.valueOf(training.id)});
                if (imageCursor.moveToFirst()) {
                    do {
                        Training_Inspection_Image image = new Training_Inspection_Image();
                        image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                        image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                        training.Training_Inspection_Images.add(image);
                    } while (imageCursor.moveToNext());
                }
                imageCursor.close();

                // The training is added only after both of its child lists have been filled.
                trainings.add(training);
            } while (trainingCursor.moveToNext());
        }
        // The outer cursor is closed only after every parent and its children have been read.
        trainingCursor.close();
        return trainings;
    }
}
