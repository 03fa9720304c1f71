/*
 * Stores repair inspections in a local SQLite table, keeps their photos in a child table linked by
 * the parent row id, and reads back the inspections flagged for syncing. add writes one parent row
 * from the model and one image row per photo, each tagged with the new parent id, and marks the
 * parent with the caller's toBeSynced flag. getForSync selects parents whose flag is 1. For each
 * one it runs a second query to rebuild the image list. The CREATE_TABLE strings define the
 * columns that both methods address by name, so renaming a column means changing the schema, add
 * and getForSync together.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Repair_Inspection;
import com.welsazo.advancedengineering.models.Repair_Inspection_Image;

import java.util.ArrayList;

public class DB_Repair_Inspections {

    public final String TABLE_NAME = "repair_Inspections";
    public final String TABLE_NAME_IMAGES = "repair_Inspection_Images";

    /**
     * Each column name here must match a key put in add and a name looked up in getForSync. Flags
     * such as return_To_Service, terms_Accepted and toBeSynced are INTEGER columns that hold 1 or
     * 0.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tablet_User_Id TEXT, location_Inspection_Id TEXT, order_Num TEXT, description_Work TEXT, return_To_Service INTEGER, parts TEXT, materials TEXT, notes TEXT, customer_Name TEXT, customer_Signature TEXT, customer_Signature_Date TEXT, engineer_Signature TEXT, engineer_Signature_Date TEXT, terms_Accepted INTEGER, site_Hours TEXT, travel_Hours TEXT, mileage TEXT, call_Out TEXT, total_Hours TEXT, rams_Id TEXT, toBeSynced INTEGER)";
    /**
     * repair_Inspection_Id holds the id of a parent row in repair_Inspections. No foreign-key
     * constraint enforces it, so the link exists only through the values add writes.
     */
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, image_Taken_At TEXT, repair_Inspection_Id INTEGER)";

    /**
     * Writes through the caller's db, so any transaction covering the parent and image inserts is
     * the caller's to open. Returns the new parent row id, or -1 if SQLite rejects the parent
     * insert. inspection.Repair_Inspection_Images must not be null, because the loop iterates it
     * directly.
     */
    public long add(SQLiteDatabase db, Repair_Inspection inspection, Boolean toBeSynced) {

        ContentValues inspections = new ContentValues();
        inspections.put("equipment_Id", inspection.equipment_Id);
        inspections.put("inspected_At", inspection.inspected_At);
        inspections.put("tablet_User_Id", inspection.tablet_User_Id);
        inspections.put("location_Inspection_Id", inspection.location_Inspection_Id);
        inspections.put("order_Num", inspection.order_Num);
        inspections.put("description_Work", inspection.description_Work);
        inspections.put("return_To_Service", inspection.return_To_Service);
        inspections.put("parts", inspection.parts);
        inspections.put("materials", inspection.materials);
        inspections.put("notes", inspection.notes);
        inspections.put("customer_Name", inspection.customer_Name);
        inspections.put("customer_Signature", inspection.customer_Signature);
        inspections.put("customer_Signature_Date", inspection.customer_Signature_Date);
        inspections.put("engineer_Signature", inspection.engineer_Signature);
        inspections.put("engineer_Signature_Date", inspection.engineer_Signature_Date);
        inspections.put("terms_Accepted", inspection.terms_Accepted);
        inspections.put("site_Hours", inspection.site_Hours);
        inspections.put("travel_Hours", inspection.travel_Hours);
        inspections.put("mileage", inspection.mileage);
        inspections.put("call_Out", inspection.call_Out);
        inspections.put("total_Hours", inspection.total_Hours);
        inspections.put("rams_Id", inspection.rams_Id);
        // Android binds a Boolean as 1 or 0, so passing true stores toBeSynced = 1, which is the
        // value getForSync selects on.
        inspections.put("toBeSynced", toBeSynced);

        long id = db.insert(TABLE_NAME, null, inspections);

        // Image rows are written only after a successful parent insert; when insert returns -1 the
        // loop is skipped and no child rows are created. Example: the parent gets id 7, so each
        // photo row gets repair_Inspection_Id 7.
        if (id > 0) {
            for (Repair_Inspection_Image image : inspection.Repair_Inspection_Images) {
                ContentValues images = new ContentValues();
                images.put("image", image.image);
                images.put("image_Taken_At", image.image_Taken_At);
                images.put("repair_Inspection_Id", id);

                db.insert(TABLE_NAME_IMAGES, null, images);
            }
        }

        return id;
    }

    public ArrayList<Repair_Inspection> getForSync() {

        ArrayList<Repair_Inspection> repairs = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1";

        // Each matching row becomes one Repair_Inspection. When nothing matches, the method
        // returns an empty list rather than null.
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Repair_Inspection repair = new Repair_Inspection();
                repair.id = cursor.getInt(cursor.getColumnIndex("id"));
                repair.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                repair.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                repair.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                repair.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                repair.order_Num = cursor.getString(cursor.getColumnIndex("order_Num"));
                repair.description_Work = cursor.getString(cursor.getColumnIndex("description_Work"));
                // Stored flags come back as integers and any value above 0 means true. A NULL
                // column reads as 0 and so gives false.
                repair.return_To_Service = cursor.getInt(cursor.getColumnIndex("return_To_Service")) > 0;
                repair.parts = cursor.getString(cursor.getColumnIndex("parts"));
                repair.materials = cursor.getString(cursor.getColumnIndex("materials"));
                repair.notes = cursor.getString(cursor.getColumnIndex("notes"));
                repair.customer_Name = cursor.getString(cursor.getColumnIndex("customer_Name"));
                repair.customer_Signature = cursor.getString(cursor.getColumnIndex("customer_Signature"));
                repair.customer_Signature_Date = cursor.getString(cursor.getColumnIndex("customer_Signature_Date"));
                repair.engineer_Signature = cursor.getString(cursor.getColumnIndex("engineer_Signature"));
                repair.engineer_Signature_Date = cursor.getString(cursor.getColumnIndex("engineer_Signature_Date"));
                repair.terms_Accepted = cursor.getInt(cursor.getColumnIndex("terms_Accepted")) > 0;
                repair.site_Hours = cursor.getString(cursor.getColumnIndex("site_Hours"));
                repair.travel_Hours = cursor.getString(cursor.getColumnIndex("travel_Hours"));
                repair.mileage = cursor.getString(cursor.getColumnIndex("mileage"));
                repair.call_Out = cursor.getString(cursor.getColumnIndex("call_Out"));
                repair.total_Hours = cursor.getString(cursor.getColumnIndex("total_Hours"));
                repair.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
                // A fresh list is assigned so that only the image rows found below are attached to
                // this repair.
                repair.Repair_Inspection_Images = new ArrayList<>();

                String imageQuery = "SELECT image, image_Taken_At FROM " + TABLE_NAME_IMAGES + " WHERE repair_Inspection_Id = ?";
                // The parent id is passed as a bound argument, so id 7 becomes "7" and matches the
                // repair_Inspection_Id that add stored.
                Cursor imageCursor = Shared.db.getReadableDatabase().rawQuery(imageQuery, new String[]{String.valueOf(repair.id)});
                if (imageCursor.moveToFirst()) {
                    do {
                        Repair_Inspection_Image image = new Repair_Inspection_Image();
                        image.image = imageCursor.getString(imageCursor.getColumnIndex("image"));
                        image.image_Taken_At = imageCursor.getString(imageCursor.getColumnIndex("image_Taken_At"));
                        repair.Repair_Inspection_Images.add(image);
                    } while (imageCursor.moveToNext());
                }
                // The image cursor is closed once per parent row, before the outer cursor moves to
                // the next row.
                imageCursor.close();

                repairs.add(repair);

            } while (cursor.moveToNext());
        }
        // The outer cursor is closed only after every parent and its images have been added to the
        // list.
        cursor.close();
        return repairs;
    }
}
