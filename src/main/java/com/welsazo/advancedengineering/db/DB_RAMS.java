/*
 * Stores RAMS records in SQLite as a three-level tree. One row goes in rams, its answered
 * questions go in rams_Answered_Questions keyed by rams_Id, and each question's images go in
 * rams_Risk_Images keyed by rams_Answered_Question_Id. add writes the whole tree inside one
 * transaction, while update rewrites only the top row. getForSync and getCurrentRAMS rebuild the
 * tree with nested cursors, joining each answer to its question text from rams_Questions. The
 * toBeSynced flag written by add and update is what getForSync filters on. deleteByJobId removes a
 * job's trees from the bottom up. add and update take the database from the caller; the other
 * methods open it through Shared.db.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.RAMS;
import com.welsazo.advancedengineering.models.RAMS_Answered_Question;
import com.welsazo.advancedengineering.models.RAMS_Risk_Image;

import java.util.ArrayList;

public class DB_RAMS {

    /**
     * Table names used by the queries here; the join and image queries in getForSync and
     * getCurrentRAMS spell the same names out literally, so a rename must change both places.
     */
    public final String TABLE_NAME = "rams";
    public final String TABLE_NAME_QUESTIONS = "rams_Answered_Questions";
    public final String TABLE_NAME_IMAGES = "rams_Risk_Images";

    /**
     * Top-level RAMS row, keyed by the text id the caller supplies; toBeSynced holds 1 or 0 and
     * marks the rows that getForSync returns.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id TEXT PRIMARY KEY, " +
            "tablet_User_Id TEXT, " +
            "location_Inspection_Id TEXT, " +
            "created_At TEXT, " +
            "client_Order_Num TEXT, " +
            "client_Contact TEXT, " +
            "site_Contact TEXT, " +
            "job_Description TEXT, " +
            "estimated_Duration TEXT, " +
            "customer_Name TEXT, " +
            "customer_Signature TEXT, " +
            "customer_Signature_Date TEXT, " +
            "other_Requirements TEXT, " +
            "additional_Notes TEXT, " +
            "toBeSynced INTEGER)";

    /**
     * One row per answered question; rams_Id holds the parent rams.id, and no foreign key is
     * declared, so the link is kept only by add and deleteByJobId.
     */
    public String CREATE_TABLE_QUESTIONS = "CREATE TABLE " + TABLE_NAME_QUESTIONS + " ( " +
            "id TEXT PRIMARY KEY, " +
            "rams_Question_Id INTEGER, " +
            "response INTEGER, " +
            "response2 INTEGER, " +
            "comments TEXT, " +
            "further_Action TEXT, " +
            "rams_Id TEXT)";

    /**
     * Image rows get their id from AUTOINCREMENT, which is why add never puts an id;
     * rams_Answered_Question_Id holds the text id of the owning answered question.
     */
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "image TEXT, " +
            "image_Taken_At TEXT, " +
            "description TEXT, " +
            "rams_Answered_Question_Id TEXT)";

    public DB_RAMS () {}

    /**
     * Inserts the RAMS row, then each answered question and its images, all in one transaction,
     * and returns true only when the top row was inserted and the transaction was marked
     * successful. toBeSynced is stored through ContentValues as 1 or 0, so passing true makes the
     * row visible to getForSync.
     */
    public Boolean add (SQLiteDatabase db, RAMS rams, Boolean toBeSynced){
        db.beginTransaction();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", rams.id);
        contentValues.put("tablet_User_Id", rams.tablet_User_Id);
        contentValues.put("location_Inspection_Id", rams.location_Inspection_Id);
        contentValues.put("created_At", rams.created_At);
        contentValues.put("client_Order_Num", rams.client_Order_Num);
        contentValues.put("client_Contact", rams.client_Contact);
        contentValues.put("site_Contact", rams.site_Contact);
        contentValues.put("job_Description", rams.job_Description);
        contentValues.put("estimated_Duration", rams.estimated_Duration);
        contentValues.put("customer_Name", rams.customer_Name);
        contentValues.put("customer_Signature", rams.customer_Signature);
        contentValues.put("customer_Signature_Date", rams.customer_Signature_Date);
        contentValues.put("other_Requirements", rams.other_Requirements);
        contentValues.put("additional_Notes", rams.additional_Notes);
        contentValues.put("toBeSynced", toBeSynced);

        // insert returns the new row id, or -1 on failure such as a duplicate primary key id.
        long result = db.insert(TABLE_NAME, null, contentValues);

        boolean success = false;
        // Questions are inserted even if the top row failed; in that case they are rolled back
        // when endTransaction runs without setTransactionSuccessful.
        for (int i = 0; i < rams.rams_Answered_Questions.size(); i++) {
            RAMS_Answered_Question question = rams.rams_Answered_Questions.get(i);

            contentValues = new ContentValues();
            contentValues.put("id", question.id);
            contentValues.put("rams_Question_Id", question.rams_Question_Id);
            contentValues.put("response", question.response);
            contentValues.put("response2", question.response2);
            contentValues.put("comments", question.comments);
            contentValues.put("further_Action", question.further_Action);
            // The parent id comes from rams, not from the question, so each answer is tied to the
            // row inserted just above.
            contentValues.put("rams_Id", rams.id);

            long questionResult = db.insert(TABLE_NAME_QUESTIONS, null, contentValues);

            // Images are written only when their question row was stored. For example, a question
            // whose id already exists gets -1 and its images are skipped, while the rest of the
            // RAMS still commits.
            if (questionResult > 0) {
                for (RAMS_Risk_Image image : question.rams_Risk_Images) {
                    contentValues = new ContentValues();
                    contentValues.put("image", image.image);
                    contentValues.put("image_Taken_At", image.image_Taken_At);
                    contentValues.put("description", image.description);
                    // The link uses the question's own text id, which is the key getForSync and
                    // getCurrentRAMS use to look images up.
                    contentValues.put("rams_Answered_Question_Id", question.id);

                    // A failed image insert does not change success, which depends on the top row
                    // alone.
                    db.insert(TABLE_NAME_IMAGES, null, contentValues);
                }
            }
        }
        // Commit only if the main RAMS row was stored
        if (result > 0) {
            db.setTransactionSuccessful();
            success = true;
        }
        // Ending the transaction without the success mark rolls back every insert made above,
        // including the questions and images.
        db.endTransaction();
        return success;
    }

    /**
     * Rewrites every column of the top row except id and leaves answered questions and images as
     * stored. Returns true and commits only when a row with rams.id existed and was changed.
     */
    public Boolean update (SQLiteDatabase db, RAMS rams, Boolean toBeSynced){
        db.beginTransaction();
        boolean success = false;

        ContentValues contentValues = new ContentValues();
        contentValues.put("tablet_User_Id", rams.tablet_User_Id);
        contentValues.put("location_Inspection_Id", rams.location_Inspection_Id);
        contentValues.put("created_At", rams.created_At);
        contentValues.put("client_Order_Num", rams.client_Order_Num);
        contentValues.put("client_Contact", rams.client_Contact);
        contentValues.put("site_Contact", rams.site_Contact);
        contentValues.put("job_Description", rams.job_Description);
        contentValues.put("estimated_Duration", rams.estimated_Duration);
        contentValues.put("customer_Name", rams.customer_Name);
        contentValues.put("customer_Signature", rams.customer_Signature);
        contentValues.put("customer_Signature_Date", rams.customer_Signature_Date);
        contentValues.put("other_Requirements", rams.other_Requirements);
        contentValues.put("additional_Notes", rams.additional_Notes);
        contentValues.put("toBeSynced", toBeSynced);

        // update returns the number of rows affected; id is the primary key, so this is 0 or 1.
        long result = db.update(TABLE_NAME, contentValues, "id = ?", new String[]{ String.valueOf(rams.id) });

        if (result > 0) {
            db.setTransactionSuccessful();
            success = true;
        }

        db.endTransaction();
        return success;
    }

    /**
     * True when at least one RAMS row exists for this pair of job and tablet user.
     */
    public boolean jobHasRAMS(String location_Inspection_Id, String tablet_User_Id){
        SQLiteDatabase db = Shared.db.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE location_Inspection_Id = ? AND tablet_User_Id = ?",
                new String[] { location_Inspection_Id, tablet_User_Id });

        int count = 0;
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds even when no RAMS
        // matches, and count stays 0 in that case.
        if (cursor.moveToFirst()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return (count > 0);
    }

    /** [ToBeSynced] **/
    public ArrayList<RAMS> getForSync () {
        // Builds a full RAMS tree for each row flagged toBeSynced = 1 and returns an empty list
        // when none are flagged.
        ArrayList<RAMS> syncRAMS = new ArrayList<RAMS>();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // The toBeSynced value itself is not copied into the RAMS objects; it is used only to
        // select the rows.
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE toBeSynced = 1", new String[] { });

        if (cursor.moveToFirst()) {
            do {
                RAMS rams = new RAMS();
                // Columns are looked up by name, so these strings must match the column names in
                // CREATE_TABLE exactly.
                rams.id = cursor.getString(cursor.getColumnIndex("id"));
                rams.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                rams.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                rams.created_At  = cursor.getString(cursor.getColumnIndex("created_At"));
                rams.client_Order_Num = cursor.getString(cursor.getColumnIndex("client_Order_Num"));
                rams.client_Contact = cursor.getString(cursor.getColumnIndex("client_Contact"));
                rams.site_Contact = cursor.getString(cursor.getColumnIndex("site_Contact"));
                rams.job_Description = cursor.getString(cursor.getColumnIndex("job_Description"));
                rams.estimated_Duration = cursor.getString(cursor.getColumnIndex("estimated_Duration"));
                rams.customer_Name = cursor.getString(cursor.getColumnIndex("customer_Name"));
                rams.customer_Signature = cursor.getString(cursor.getColumnIndex("customer_Signature"));
                rams.customer_Signature_Date = cursor.getString(cursor.getColumnIndex("customer_Signature_Date"));
                rams.other_Requirements = cursor.getString(cursor.getColumnIndex("other_Requirements"));
                rams.additional_Notes = cursor.getString(cursor.getColumnIndex("additional_Notes"));

                // Answers are joined to rams_Questions to pick up type, position, title and
                // question text. Because the join is INNER, an answer whose rams_Question_Id has
                // no row in rams_Questions is left out. No ORDER BY is given, so answers come back
                // in SQLite's own order.
                Cursor questionCursor = db.rawQuery("SELECT " +
                                "rams_Answered_Questions.id, " +
                                "rams_Question_Id, " +
                                "rams_Answered_Questions.response, " +
                                "rams_Answered_Questions.response2, " +
                                "rams_Answered_Questions.comments, " +
                                "rams_Answered_Questions.further_Action, " +
                                "rams_Questions.rams_Type, " +
                                "rams_Questions.position, " +
                                "rams_Questions.title, " +
                                "rams_Questions.question, " +
                                "question_Type, " +
                                "question_Group " +
                                "FROM rams_Answered_Questions " +
                                " INNER JOIN rams_Questions ON rams_Answered_Questions.rams_Question_Id = rams_Questions.id " +
                                "WHERE rams_Id = ?",
                                    new String[] { String.valueOf(rams.id) });

                if (questionCursor.moveToFirst()) {
                    do {
                        RAMS_Answered_Question answeredQuestion = new RAMS_Answered_Question();
                        // The selected rams_Answered_Questions.id comes back under the column name
                        // id, so this reads the answer's id, not the question's.
                        answeredQuestion.id = questionCursor.getString(questionCursor.getColumnIndex("id"));
                        answeredQuestion.rams_Question_Id = questionCursor.getInt(questionCursor.getColumnIndex("rams_Question_Id"));
                        answeredQuestion.response = questionCursor.getInt(questionCursor.getColumnIndex("response"));
                        answeredQuestion.response2 = questionCursor.getInt(questionCursor.getColumnIndex("response2"));
                        answeredQuestion.comments = questionCursor.getString(questionCursor.getColumnIndex("comments"));
                        answeredQuestion.further_Action = questionCursor.getString(questionCursor.getColumnIndex("further_Action"));
                        answeredQuestion.rams_Type = questionCursor.getInt(questionCursor.getColumnIndex("rams_Type"));
                        answeredQuestion.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        answeredQuestion.title = questionCursor.getString(questionCursor.getColumnIndex("title"));
                        answeredQuestion.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        answeredQuestion.question_Type = questionCursor.getInt(questionCursor.getColumnIndex("question_Type"));
                        answeredQuestion.question_Group = questionCursor.getInt(questionCursor.getColumnIndex("question_Group"));

                        // rams_Id is not among the selected columns, so it is filled in from the
                        // parent.
                        answeredQuestion.rams_Id  = rams.id;
                        answeredQuestion.rams_Risk_Images = new ArrayList<>();

                        // One image query runs per answer, so a RAMS with 10 answers costs one
                        // answer query plus 10 image queries.
                        Cursor imageCursor = db.rawQuery("SELECT image, image_Taken_At, description " +
                                        "FROM rams_Risk_Images " +
                                        "WHERE rams_Answered_Question_Id = ?",
                                        new String[] { String.valueOf(answeredQuestion.id) });

                        if (imageCursor.moveToFirst()) {
                            do {
                                RAMS_Risk_Image risk_image = new RAMS_Risk_Image();
                                risk_image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                                risk_image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                                risk_image.description = imageCursor.getString(imageCursor.getColumnIndex("description"));

                                answeredQuestion.rams_Risk_Images.add(risk_image);
                            } while (imageCursor.moveToNext());
                        }
                        // Each inner cursor is closed before the next iteration opens another one
                        // on the same database.
                        imageCursor.close();

                        rams.rams_Answered_Questions.add(answeredQuestion);
                    } while (questionCursor.moveToNext());
                }
                questionCursor.close();

                syncRAMS.add(rams);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return syncRAMS;
    }
    /** [ToBeSynced] **/

    public RAMS getCurrentRAMS (String ramsId) {
        // Loads one RAMS tree by id. Because id is the primary key, the loop runs at most once.
        // When no row matches, the returned RAMS is a fresh object with no fields read and no
        // answers attached.
        RAMS rams = new RAMS();

        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * from " + TABLE_NAME + " WHERE id = ?", new String[] { ramsId });

        if (cursor.moveToFirst()) {
            do {
                rams.id = cursor.getString(cursor.getColumnIndex("id"));
                rams.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                rams.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                rams.created_At  = cursor.getString(cursor.getColumnIndex("created_At"));
                rams.client_Order_Num = cursor.getString(cursor.getColumnIndex("client_Order_Num"));
                rams.client_Contact = cursor.getString(cursor.getColumnIndex("client_Contact"));
                rams.site_Contact = cursor.getString(cursor.getColumnIndex("site_Contact"));
                rams.job_Description = cursor.getString(cursor.getColumnIndex("job_Description"));
                rams.estimated_Duration = cursor.getString(cursor.getColumnIndex("estimated_Duration"));
                rams.customer_Name = cursor.getString(cursor.getColumnIndex("customer_Name"));
                rams.customer_Signature = cursor.getString(cursor.getColumnIndex("customer_Signature"));
                rams.customer_Signature_Date = cursor.getString(cursor.getColumnIndex("customer_Signature_Date"));
                rams.other_Requirements = cursor.getString(cursor.getColumnIndex("other_Requirements"));
                rams.additional_Notes = cursor.getString(cursor.getColumnIndex("additional_Notes"));

                // Same join as in getForSync, so both readers return answers in the same shape; a
                // change to one query should be made in the other too.
                Cursor questionCursor = db.rawQuery("SELECT " +
                                "rams_Answered_Questions.id, " +
                                "rams_Question_Id, " +
                                "rams_Answered_Questions.response, " +
                                "rams_Answered_Questions.response2, " +
                                "rams_Answered_Questions.comments, " +
                                "rams_Answered_Questions.further_Action, " +
                                "rams_Questions.rams_Type, " +
                                "rams_Questions.position, " +
                                "rams_Questions.title, " +
                                "rams_Questions.question, " +
                                "question_Type, question_Group " +
                                "FROM rams_Answered_Questions " +
                                " INNER JOIN rams_Questions ON rams_Answered_Questions.rams_Question_Id = rams_Questions.id " +
                                "WHERE rams_Id = ?",
                        new String[] { String.valueOf(rams.id) });

                if (questionCursor.moveToFirst()) {
                    do {
                        RAMS_Answered_Question answeredQuestion = new RAMS_Answered_Question();
                        answeredQuestion.id = questionCursor.getString(questionCursor.getColumnIndex("id"));
                        answeredQuestion.rams_Question_Id = questionCursor.getInt(questionCursor.getColumnIndex("rams_Question_Id"));
                        answeredQuestion.response = questionCursor.getInt(questionCursor.getColumnIndex("response"));
                        answeredQuestion.response2 = questionCursor.getInt(questionCursor.getColumnIndex("response2"));
                        answeredQuestion.comments = questionCursor.getString(questionCursor.getColumnIndex("comments"));
                        answeredQuestion.further_Action = questionCursor.getString(questionCursor.getColumnIndex("further_Action"));
                        answeredQuestion.rams_Type = questionCursor.getInt(questionCursor.getColumnIndex("rams_Type"));
                        answeredQuestion.position = questionCursor.getInt(questionCursor.getColumnIndex("position"));
                        answeredQuestion.title = questionCursor.getString(questionCursor.getColumnIndex("title"));
                        answeredQuestion.question = questionCursor.getString(questionCursor.getColumnIndex("question"));
                        answeredQuestion.question_Type = questionCursor.getInt(questionCursor.getColumnIndex("question_Type"));
                        answeredQuestion.question_Group = questionCursor.getInt(questionCursor.getColumnIndex("question_Group"));

                        answeredQuestion.rams_Id  = rams.id;
                        answeredQuestion.rams_Risk_Images = new ArrayList<>();

                        Cursor imageCursor = db.rawQuery("SELECT image, image_Taken_At, description " +
                                "FROM rams_Risk_Images " +
                                "WHERE rams_Answered_Question_Id = ?",
                                new String[] { String.valueOf(answeredQuestion.id) });

                        if (imageCursor.moveToFirst()) {
                            do {
                                RAMS_Risk_Image risk_image = new RAMS_Risk_Image();
                                risk_image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                                risk_image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                                risk_image.description = imageCursor.getString(imageCursor.getColumnIndex("description"));

                                answeredQuestion.rams_Risk_Images.add(risk_image);
                            } while (imageCursor.moveToNext());
                        }
                        imageCursor.close();

                        rams.rams_Answered_Questions.add(answeredQuestion);
                    } while (questionCursor.moveToNext());
                }
                questionCursor.close();

            } while (cursor.moveToNext());
        }
        cursor.close();
        return rams;
    }

    /**
     * Deletes every RAMS for the given job, with its answers and images, whatever the tablet user
     * or toBeSynced value. Each statement runs on its own, with no transaction around them.
     */
    public void deleteByJobId (String jobId) {
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id from " + TABLE_NAME + " WHERE location_Inspection_Id = ?", new String[] { jobId });

        if (cursor.moveToFirst()) {
            do {
                String ramsId = cursor.getString(0);

                db.execSQL("DELETE FROM " + TABLE_NAME + " WHERE id = ?", new String[] { ramsId });
                // Images go before questions because the subquery finds them through the question
                // rows; deleting the questions first would leave the images behind.
                db.execSQL("DELETE FROM " + TABLE_NAME_IMAGES + " WHERE rams_Answered_Question_Id IN (SELECT id FROM " + TABLE_NAME_QUESTIONS + " WHERE rams_Id = ?)", new String[] { ramsId });
                db.execSQL("DELETE FROM " + TABLE_NAME_QUESTIONS + " WHERE rams_Id = ?", new String[] { ramsId });
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
