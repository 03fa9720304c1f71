/*
 * Persists breakdown inspections recorded on the device, together with their child rows, and reads
 * back those awaiting upload. The parent table gets an AUTOINCREMENT id, and the three child
 * tables (existing parts used, newly entered parts, and images) each point back to it through
 * breakdown_Inspection_Id. add writes the parent first and reuses its returned id for every child
 * row, while getForSync selects parents flagged toBeSynced = 1 and runs one query per child table
 * for each of them to rebuild the full object. add works on the handle the caller passes in,
 * whereas getForSync opens the shared helper's readable database itself.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Breakdown_Inspection;
import com.welsazo.advancedengineering.models.Breakdown_Inspection_Image;
import com.welsazo.advancedengineering.models.Breakdown_Inspection_Part;
import com.welsazo.advancedengineering.models.Breakdown_New_Inspection_Part;

import java.util.ArrayList;

public class DB_Breakdown_Inspections {
    public final String TABLE_NAME                 = "breakdown_Inspections";
    public final String TABLE_NAME_PARTS           = "breakdown_Inspection_Part";
    public final String TABLE_NAME_NEW_PARTS       = "breakdown_New_Inspection_Part";
    public final String TABLE_NAME_IMAGES          = "breakdown_Inspection_Images";

    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "equipment_Id TEXT, " +
            "inspected_At TEXT, " +
            "tablet_User_Id TEXT, " +
            "location_Inspection_Id TEXT, " +
            "missing INTEGER, " +
            "repair_Required INTEGER, " +
            "site_Conditions TEXT, " +
            "description_Of_Fault TEXT, " +
            "repairs_Comments TEXT, " +
            "time_On_Site TEXT, " +
            "rams_Id TEXT, " +
            "toBeSynced INTEGER" +
            ") ";

    /**
     * Rows here reference an existing part by worksheet_Part_Id; the id column is left for SQLite
     * to assign because add never supplies it.
     */
    public String CREATE_TABLE_PARTS =
            "CREATE TABLE " + TABLE_NAME_PARTS + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "breakdown_Inspection_Id INTEGER, " +
            "worksheet_Part_Id INTEGER, " +
            "quantity INTEGER" +
            ")";

    /**
     * Unlike the parts table, rows here carry item code, part number and description as text
     * rather than a part id.
     */
    public String CREATE_TABLE_NEW_PARTS =
            "CREATE TABLE " + TABLE_NAME_NEW_PARTS + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "breakdown_Inspection_Id INTEGER, " +
            "item_Code TEXT, " +
            "part_No TEXT, " +
            "description TEXT, " +
            "quantity INTEGER" +
            ")";

    /**
     * image is a TEXT column, so each picture is stored as a string value alongside the time it
     * was taken.
     */
    public String CREATE_TABLE_IMAGES =
            "CREATE TABLE " + TABLE_NAME_IMAGES + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "image TEXT, " +
            "image_Taken_At TEXT, " +
            "breakdown_Inspection_Id INTEGER" +
            ")";

    /**
     * Returns the parent row id from insert, which is -1 if the parent could not be written;
     * toBeSynced is stored as 1 or 0 and is what getForSync later matches on.
     */
    public long add(SQLiteDatabase db, Breakdown_Inspection b, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("equipment_Id", b.equipment_Id);
        values.put("inspected_At", b.inspected_At);
        values.put("tablet_User_Id", b.tablet_User_Id);
        values.put("location_Inspection_Id", b.location_Inspection_Id);
        values.put("missing", b.missing);
        values.put("repair_Required", b.repair_Required);
        values.put("site_Conditions", b.site_Conditions);
        values.put("description_Of_Fault", b.description_Of_Fault);
        values.put("repairs_Comments", b.repairs_Comments);
        values.put("time_On_Site", b.time_On_Site);
        values.put("rams_Id", b.rams_Id);
        values.put("toBeSynced", toBeSynced);

        // The parent must be inserted first because every child row below is keyed by the id it
        // returns.
        long inspectionId = db.insert(TABLE_NAME, null, values);

        // Both part loops need their lists to be non-null; an empty list writes no rows.
        for(int i = 0; i < b.Breakdown_Inspection_Parts.size(); i++){
            Breakdown_Inspection_Part sp = b.Breakdown_Inspection_Parts.get(i);

            ContentValues vs = new ContentValues();
            vs.put("breakdown_Inspection_Id" , inspectionId);
            vs.put("worksheet_Part_Id", sp.worksheet_Part_Id);
            vs.put("quantity", sp.quantity);

            db.insert(TABLE_NAME_PARTS, null, vs);
        }

        for(int i = 0; i < b.New_Breakdown_Parts.size(); i++){
            Breakdown_New_Inspection_Part sp = b.New_Breakdown_Parts.get(i);

            ContentValues vs = new ContentValues();
            vs.put("breakdown_Inspection_Id" , inspectionId);
            vs.put("item_Code" , sp.item_Code);
            vs.put("description" , sp.description);
            vs.put("part_No", sp.part_No);
            vs.put("quantity", sp.quantity);

            db.insert(TABLE_NAME_NEW_PARTS, null, vs);
        }

        // Images are only written when the parent insert produced a positive id.
        if(inspectionId > 0) {
            for (Breakdown_Inspection_Image i : b.Breakdown_Inspection_Images) {
                ContentValues vs = new ContentValues();
                vs.put("image", i.image);
                vs.put("image_Taken_At", i.image_Taken_At);
                vs.put("breakdown_Inspection_Id", inspectionId);

                db.insert(TABLE_NAME_IMAGES, null, vs);
            }
        }

        return inspectionId;
    }

    /**
     * Returns a fresh list of inspections; each carries its own id but not the toBeSynced flag,
     * and the child objects it holds carry no row ids of their own.
     */
    public ArrayList<Breakdown_Inspection> getForSync(){
        ArrayList<Breakdown_Inspection> _data = new ArrayList<>();

        // Matches the 1 that add stores when toBeSynced is true.
        String query = "SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Breakdown_Inspection b = new Breakdown_Inspection();
                b.id = cursor.getInt(cursor.getColumnIndex("id"));
                b.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
                b.inspected_At = cursor.getString(cursor.getColumnIndex("inspected_At"));
                b.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                b.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                b.missing = cursor.getInt(cursor.getColumnIndex("missing")) > 0;
                b.repair_Required = cursor.getInt(cursor.getColumnIndex("repair_Required")) > 0;
                b.site_Conditions = cursor.getString(cursor.getColumnIndex("site_Conditions"));
                b.description_Of_Fault = cursor.getString(cursor.getColumnIndex("description_Of_Fault"));
                b.repairs_Comments = cursor.getString(cursor.getColumnIndex("repairs_Comments"));
                b.time_On_Site = cursor.getString(cursor.getColumnIndex("time_On_Site"));
                b.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));

                // Child lookups use the parent id just read, so N pending inspections cost 1 + 3N
                // queries; for example, 4 inspections give 13.
                Cursor cParts = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_PARTS + " WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(b.id)});
                if (cParts.moveToFirst()) {
                    do {
                        Breakdown_Inspection_Part part = new Breakdown_Inspection_Part();
                        part.worksheet_Part_Id = cParts.getInt(cParts.getColumnIndex("worksheet_Part_Id"));
                        part.quantity = cParts.getInt(cParts.getColumnIndex("quantity"));

                        // Parts are appended to whatever list the new Breakdown_Inspection already
                        // holds, while the other two child lists are replaced with fresh ones
                        // below.
                        b.Breakdown_Inspection_Parts.add(part);
                    } while (cParts.moveToNext());
                }
                cParts.close();

                b.New_Breakdown_Parts = new ArrayList<>();
                Cursor cNewParts = Shared.db.getReadableDatabase().rawQuery("SELECT * FROM " + TABLE_NAME_NEW_PARTS + " WHERE breakdown_Inspection_Id = ?", new String[]{String.valueOf(b.id)});
                if (cNewParts.moveToFirst()) {
                    do {
                        Breakdown_New_Inspection_Part part = new Breakdown_New_Inspection_Part();
                        part.item_Code = cNewParts.getString(cNewParts.getColumnIndex("item_Code"));
                        part.part_No = cNewParts.getString(cNewParts.getColumnIndex("part_No"));
                        part.description = cNewParts.getString(cNewParts.getColumnIndex("description"));
                        part.quantity = cNewParts.getInt(cNewParts.getColumnIndex("quantity"));

                        b.New_Breakdown_Parts.add(part);
                    } while (cNewParts.moveToNext());
                }
                cNewParts.close();

                b.Breakdown_Inspection_Images = new ArrayList<>();
                // Only the image and its timestamp are selected, so neither the image row id nor
                // the parent id is carried into the object.
                String qImage = "SELECT image, image_Taken_At FROM " + TABLE_NAME_IMAGES + " WHERE breakdown_Inspection_Id = ?";
                Cursor cImage = Shared.db.getReadableDatabase().rawQuery(qImage, new String[]{String.valueOf(b.id)});

                if (cImage.moveToFirst()) {
                    do {
                        Breakdown_Inspection_Image image = new Breakdown_Inspection_Image();
                        image.image = cImage.getString(cImage.getColumnIndex("image"));
                        image.image_Taken_At = cImage.getString(cImage.getColumnIndex("image_Taken_At"));

                        b.Breakdown_Inspection_Images.add(image);
                    } while (cImage.moveToNext());
                }
                cImage.close();

                // Each child cursor is closed before the parent object is added, so only the outer
                // cursor stays open across iterations.
                _data.add(b);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return _data;
    }
}
