/*
 * Saves inspections, with their photos in a child table, and reads back the inspections still
 * waiting to sync. add inserts one inspection row through the caller's database handle, then uses
 * the rowid it gets back as the inspection_Id of each image row. getForSync selects the
 * inspections flagged toBeSynced = 1 and, for each one, runs a second query on the image table to
 * rebuild its image list. The only link between the two tables is the inspection_Id column
 * matching an inspection's autoincrement id.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Inspection;
import com.welsazo.advancedengineering.models.Inspection_Image;

import java.util.ArrayList;

public class DB_Inspections {
    public final String TABLE_NAME = "inspections";
    /**
     * Child table holding one row per image, tied to its inspection by inspection_Id.
     */
    public final String TABLE_NAME_IMAGES = "inspection_Images";

    /**
     * id is AUTOINCREMENT, so add never sets it and SQLite assigns it starting from 1. The sync
     * flag and the yes/no answers are INTEGER 0 or 1.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, equipment_Id TEXT, inspected_At TEXT, tablet_User_Id TEXT, " +
    "location_Inspection_Id TEXT, missing INTEGER, safe_For_Use INTEGER, next_Inspection_Date TEXT, purpose_Of_Examination_Id INTEGER, colour_Id INTEGER, " +
    "first_Examination INTEGER, installed_Correctly INTEGER, in_Accordance INTEGER, after_Occurrence INTEGER, danger_To_Persons TEXT, defect_Code TEXT, " +
    "immediate_To_Persons INTEGER, become_Danger_To_Persons INTEGER, repair TEXT, repair_Date TEXT, identification TEXT, particulars TEXT, " +
    "rams_Id TEXT, toBeSynced INTEGER)";

    /**
     * image is a TEXT column, so each image must already be in string form before add stores it.
     */
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT, image_Taken_At TEXT, inspection_Id INTEGER)";

    // Core functions
    public long add(SQLiteDatabase db, Inspection model, Boolean toBeSynced){
        // Boolean fields are bound as 1 or 0, matching the > 0 reads in getForSync.
        ContentValues newRecord = new ContentValues();
        newRecord.put("equipment_Id", model.equipment_Id);
        newRecord.put("inspected_At", model.inspected_At);
        newRecord.put("tablet_User_Id", model.tablet_User_Id);
        newRecord.put("location_Inspection_Id", model.location_Inspection_Id);
        newRecord.put("missing", model.missing);
        newRecord.put("safe_For_Use", model.safe_For_Use);
        newRecord.put("next_Inspection_Date", model.next_Inspection_Date);
        newRecord.put("purpose_Of_Examination_Id", model.purpose_Of_Examination_Id);
        newRecord.put("colour_Id", model.colour_Id);
        newRecord.put("first_Examination", model.first_Examination);
        newRecord.put("installed_Correctly", model.installed_Correctly);
        newRecord.put("in_Accordance", model.in_Accordance);
        newRecord.put("after_Occurrence", model.after_Occurrence);
        newRecord.put("danger_To_Persons", model.danger_To_Persons);
        newRecord.put("defect_Code", model.defect_Code);
        newRecord.put("immediate_To_Persons", model.immediate_To_Persons);
        newRecord.put("become_Danger_To_Persons", model.become_Danger_To_Persons);
        newRecord.put("repair", model.repair);
        newRecord.put("repair_Date", model.repair_Date);
        newRecord.put("identification", model.identification);
        newRecord.put("particulars", model.particulars);
        newRecord.put("rams_Id", model.rams_Id);
        newRecord.put("toBeSynced", toBeSynced);
        // Because id is an INTEGER PRIMARY KEY, the rowid returned here is the inspection's id. On
        // failure insert returns -1.
        long newInspectionId = db.insert(TABLE_NAME, null, newRecord);

        // Add the images provided
        if (newInspectionId > 0) {
            for (Inspection_Image img : model.inspection_Images) {
                ContentValues newRecord_Img = new ContentValues();
                newRecord_Img.put("image", img.image);
                newRecord_Img.put("image_Taken_At", img.image_Taken_At);
                newRecord_Img.put("inspection_Id", newInspectionId);
                db.insert(TABLE_NAME_IMAGES, null, newRecord_Img);
            }
        }

        return newInspectionId;
    }

    /**
     * Builds each flagged inspection together with its images, issuing one image query per
     * inspection, so the work grows with the number of flagged rows. No flagged rows gives an
     * empty list.
     */
    public ArrayList<Inspection> getForSync() {
        ArrayList<Inspection> allInspections = new ArrayList<Inspection>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor rs = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[0]);
        if (rs.moveToFirst()) {
            do {
                Inspection thisInspection = new Inspection();

                thisInspection.id = rs.getInt(rs.getColumnIndex("id"));
                thisInspection.equipment_Id = rs.getString(rs.getColumnIndex("equipment_Id"));
                thisInspection.inspected_At = rs.getString(rs.getColumnIndex("inspected_At"));
                thisInspection.tablet_User_Id = rs.getString(rs.getColumnIndex("tablet_User_Id"));
                thisInspection.location_Inspection_Id = rs.getString(rs.getColumnIndex("location_Inspection_Id"));
                // Stored as 0 or 1, so any positive value reads as true.
                thisInspection.missing = rs.getInt(rs.getColumnIndex("missing")) > 0;
                thisInspection.safe_For_Use = rs.getInt(rs.getColumnIndex("safe_For_Use")) > 0;
                thisInspection.next_Inspection_Date = rs.getString(rs.getColumnIndex("next_Inspection_Date"));
                thisInspection.purpose_Of_Examination_Id = rs.getInt(rs.getColumnIndex("purpose_Of_Examination_Id"));
                thisInspection.colour_Id = rs.getInt(rs.getColumnIndex("colour_Id"));
                thisInspection.first_Examination = rs.getInt(rs.getColumnIndex("first_Examination")) > 0;
                thisInspection.installed_Correctly = rs.getInt(rs.getColumnIndex("installed_Correctly")) > 0;
                thisInspection.in_Accordance = rs.getInt(rs.getColumnIndex("in_Accordance")) > 0;
                thisInspection.after_Occurrence = rs.getInt(rs.getColumnIndex("after_Occurrence")) > 0;
                thisInspection.installed_Correctly = rs.getInt(rs.getColumnIndex("installed_Correctly")) > 0;
                thisInspection.danger_To_Persons = rs.getString(rs.getColumnIndex("danger_To_Persons"));
                thisInspection.defect_Code = rs.getString(rs.getColumnIndex("defect_Code"));
                thisInspection.immediate_To_Persons = rs.getInt(rs.getColumnIndex("immediate_To_Persons")) > 0;
                thisInspection.become_Danger_To_Persons = rs.getInt(rs.getColumnIndex("become_Danger_To_Persons")) > 0;
                thisInspection.repair = rs.getString(rs.getColumnIndex("repair"));
                thisInspection.repair_Date = rs.getString(rs.getColumnIndex("repair_Date"));
                thisInspection.identification = rs.getString(rs.getColumnIndex("identification"));
                thisInspection.particulars = rs.getString(rs.getColumnIndex("particulars"));
                thisInspection.rams_Id = rs.getString(rs.getColumnIndex("rams_Id"));

                // Add inspection images
                thisInspection.inspection_Images = new ArrayList<Inspection_Image>();
                // Only image and image_Taken_At are selected, so the rebuilt Inspection_Image
                // objects carry no id or inspection_Id. The inspection id is bound as a string,
                // and SQLite's INTEGER column affinity converts it before comparing.
                Cursor rs_images = Shared.db.getReadableDatabase().rawQuery("SELECT image, image_Taken_At FROM " + TABLE_NAME_IMAGES +
                        " WHERE inspection_Id = ?", new String[]{String.valueOf(thisInspection.id)});
                if (rs_images.moveToFirst()) {
                    do {
                        Inspection_Image img = new Inspection_Image();
                        img.image = rs_images.getString(rs_images.getColumnIndex("image"));
                        img.image_Taken_At = rs_images.getString(rs_images.getColumnIndex("image_Taken_At"));
                        thisInspection.inspection_Images.add(img);
                    } while (rs_images.moveToNext());
                }
                // Closed inside the loop, so each inspection's image cursor is released before the
                // next one opens.
                rs_images.close();

                allInspections.add(thisInspection);
            } while(rs.moveToNext());
        }
        rs.close();

        return allInspections;
    }
}
