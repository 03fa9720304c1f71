/*
 * Stores completed worksheets plus three kinds of child rows: parts picked from the catalogue,
 * parts typed in as new, and images. add writes the worksheet row first and uses its generated id
 * as worksheet_Id on every child row. getForSync reverses this, loading each worksheet flagged
 * toBeSynced and then its children by that same id. Writes go through the caller's database and
 * reads open Shared.db. The child tables declare no foreign key, so the link rests on worksheet_Id
 * alone.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Worksheet;
import com.welsazo.advancedengineering.models.Worksheet_Image;
import com.welsazo.advancedengineering.models.Worksheet_Inspection_Part;
import com.welsazo.advancedengineering.models.Worksheet_New_Inspection_Part;

import java.util.ArrayList;

public class DB_Worksheets {

    public final String TABLE_NAME = "worksheets";
    public final String TABLE_NAME_IMAGES = "worksheet_Images";
    public final String TABLE_NAME_PARTS = "worksheet_Inspection_Part";
    public final String TABLE_NAME_NEW_PARTS = "worksheet_New_Inspection_Part";

    /**
     * id autoincrements, so add leaves it out and takes the value SQLite assigns.
     * return_To_Service, terms_Accepted and toBeSynced hold booleans as 1 or 0.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "completed_At TEXT, " +
            "tablet_User_Id TEXT, " +
            "location_Inspection_Id TEXT, " +
            "order_Num TEXT, " +
            "description_Work TEXT, " +
            "return_To_Service INTEGER, " +
            "parts TEXT, " +
            "materials TEXT, " +
            "notes TEXT, " +
            "customer_Name TEXT, " +
            "customer_Signature TEXT, " +
            "customer_Signature_Date TEXT, " +
            "engineer_Signature TEXT, " +
            "engineer_Signature_Date TEXT, " +
            "terms_Accepted INTEGER, " +
            "site_Hours TEXT, " +
            "travel_Hours TEXT, " +
            "mileage TEXT, " +
            "call_Out TEXT, " +
            "total_Hours TEXT, " +
            "rams_Id TEXT, " +
            "toBeSynced INTEGER)";

    /**
     * Each image row points to its worksheet through worksheet_Id, and the image itself is stored
     * as text.
     */
    public String CREATE_TABLE_IMAGES = "CREATE TABLE " + TABLE_NAME_IMAGES + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "image TEXT, " +
            "image_Taken_At TEXT, " +
            "worksheet_Id INTEGER" +
            ")";

    /**
     * add never sets id here; because an INTEGER PRIMARY KEY aliases the rowid, SQLite assigns the
     * next row id. worksheet_Part_Id refers to a worksheet_Parts row.
     */
    public String CREATE_TABLE_PARTS = "CREATE TABLE " + TABLE_NAME_PARTS + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "worksheet_Id INTEGER, " +
            "worksheet_Part_Id INTEGER, " +
            "quantity INTEGER" +
            ")";

    /**
     * Holds parts entered by hand, copying item code, part number and description rather than
     * referring to a catalogue row.
     */
    public String CREATE_TABLE_NEW_PARTS = "CREATE TABLE " + TABLE_NAME_NEW_PARTS + " ( " +
            "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "worksheet_Id INTEGER, " +
            "item_Code TEXT, " +
            "part_No TEXT, " +
            "description TEXT, " +
            "quantity INTEGER" +
            ")";

    /**
     * Returns the new worksheet's row id, or -1 when the insert fails. The three child lists must
     * be non-null, since they are iterated directly, and each child insert's own result is not
     * checked.
     */
    public long add(SQLiteDatabase database, Worksheet item, Boolean toBeSynced) {
        ContentValues values = new ContentValues();
        values.put("completed_At", item.completed_At);
        values.put("tablet_User_Id", item.tablet_User_Id);
        values.put("location_Inspection_Id", item.location_Inspection_Id);
        values.put("order_Num", item.order_Num);
        values.put("description_Work", item.description_Work);
        values.put("return_To_Service", item.return_To_Service);
        values.put("parts", item.parts);
        values.put("materials", item.materials);
        values.put("notes", item.notes);
        values.put("customer_Name", item.customer_Name);
        values.put("customer_Signature", item.customer_Signature);
        values.put("customer_Signature_Date", item.customer_Signature_Date);
        values.put("engineer_Signature", item.engineer_Signature);
        values.put("engineer_Signature_Date", item.engineer_Signature_Date);
        values.put("terms_Accepted", item.terms_Accepted);
        values.put("site_Hours", item.site_Hours);
        values.put("travel_Hours", item.travel_Hours);
        values.put("mileage", item.mileage);
        values.put("call_Out", item.call_Out);
        values.put("total_Hours", item.total_Hours);
        values.put("rams_Id", item.rams_Id);
        values.put("toBeSynced", toBeSynced);
        // Must run before the child loops, which need this id as their worksheet_Id.
        long worksheetId = database.insert(TABLE_NAME, null, values);
        for (int i = 0; i < item.Worksheet_Inspection_Parts.size(); i++) {
            Worksheet_Inspection_Part part = item.Worksheet_Inspection_Parts.get(i);
            ContentValues partValues = new ContentValues();
            partValues.put("worksheet_Id", worksheetId);
            partValues.put("worksheet_Part_Id", part.worksheet_Part_Id);
            partValues.put("quantity", part.quantity);
            database.insert(TABLE_NAME_PARTS, null, partValues);
        }
        for (int i = 0; i < item.New_Worksheet_Parts.size(); i++) {
            Worksheet_New_Inspection_Part newPart = item.New_Worksheet_Parts.get(i);
            ContentValues newPartValues = new ContentValues();
            newPartValues.put("worksheet_Id", worksheetId);
            newPartValues.put("item_Code", newPart.item_Code);
            newPartValues.put("description", newPart.description);
            newPartValues.put("part_No", newPart.part_No);
            newPartValues.put("quantity", newPart.quantity);
            database.insert(TABLE_NAME_NEW_PARTS, null, newPartValues);
        }
        // Image rows are written only when the parent insert produced a real id, since insert
        // returns -1 on failure.
        if (worksheetId > 0) {
            for (Worksheet_Image wi : item.Worksheet_Images) {
                ContentValues imageValues = new ContentValues();
                imageValues.put("image", wi.image);
                imageValues.put("image_Taken_At", wi.image_Taken_At);
                imageValues.put("worksheet_Id", worksheetId);
                database.insert(TABLE_NAME_IMAGES, null, imageValues);
            }
        }
        return worksheetId;
    }

    /**
     * Runs one query for the flagged worksheets, then three per worksheet for its children, so two
     * pending worksheets cost 1 + 3 × 2 = 7 queries. Each child list is created fresh even when it
     * stays empty, so callers get empty lists, not null.
     */
    public ArrayList<Worksheet> getForSync() {
        ArrayList<Worksheet> data = new ArrayList<>();

        String query = "SELECT * FROM worksheets WHERE toBeSynced = 1";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Worksheet w = new Worksheet();
                w.id = cursor.getInt(cursor.getColumnIndex("id"));
                w.completed_At = cursor.getString(cursor.getColumnIndex("completed_At"));
                w.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
                w.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
                w.order_Num = cursor.getString(cursor.getColumnIndex("order_Num"));
                w.description_Work = cursor.getString(cursor.getColumnIndex("description_Work"));
                // The stored 1 or 0 is read back as a boolean, with any value above 0 counting as
                // true.
                w.return_To_Service = cursor.getInt(cursor.getColumnIndex("return_To_Service")) > 0 ? true : false;
                w.parts = cursor.getString(cursor.getColumnIndex("parts"));
                w.materials = cursor.getString(cursor.getColumnIndex("materials"));
                w.notes = cursor.getString(cursor.getColumnIndex("notes"));
                w.customer_Name = cursor.getString(cursor.getColumnIndex("customer_Name"));
                w.customer_Signature = cursor.getString(cursor.getColumnIndex("customer_Signature"));
                w.customer_Signature_Date = cursor.getString(cursor.getColumnIndex("customer_Signature_Date"));
                w.engineer_Signature = cursor.getString(cursor.getColumnIndex("engineer_Signature"));
                w.engineer_Signature_Date = cursor.getString(cursor.getColumnIndex("engineer_Signature_Date"));
                w.terms_Accepted = cursor.getInt(cursor.getColumnIndex("terms_Accepted")) > 0 ? true : false;
                w.site_Hours = cursor.getString(cursor.getColumnIndex("site_Hours"));
                w.travel_Hours = cursor.getString(cursor.getColumnIndex("travel_Hours"));
                w.mileage = cursor.getString(cursor.getColumnIndex("mileage"));
                w.call_Out = cursor.getString(cursor.getColumnIndex("call_Out"));
                w.total_Hours = cursor.getString(cursor.getColumnIndex("total_Hours"));
                w.rams_Id = cursor.getString(cursor.getColumnIndex("rams_Id"));
                w.Worksheet_Inspection_Parts = new ArrayList<>();
                // Child rows are matched on the worksheet's own id, the same value add wrote into
                // worksheet_Id.
                String queryParts = "SELECT * FROM worksheet_Inspection_Part WHERE worksheet_Id = ?";
                Cursor cursorParts = Shared.db.getReadableDatabase().rawQuery(queryParts, new String[]{String.valueOf(w.id)});
                if (cursorParts.moveToFirst()) {
                    do {
                        Worksheet_Inspection_Part part = new Worksheet_Inspection_Part();
                        // Only the catalogue part id and quantity are read; the child row's own id
                        // is not copied.
                        part.worksheet_Part_Id = cursorParts.getInt(cursorParts.getColumnIndex("worksheet_Part_Id"));
                        part.quantity = cursorParts.getInt(cursorParts.getColumnIndex("quantity"));
                        w.Worksheet_Inspection_Parts.add(part);
                    } while (cursorParts.moveToNext());
                }
                // Each child cursor is closed before the next query, so only the outer cursor
                // stays open across iterations.
                cursorParts.close();
                w.New_Worksheet_Parts = new ArrayList<>();
                String queryNewParts = "SELECT * FROM worksheet_New_Inspection_Part WHERE worksheet_Id = ?";
                Cursor cursorNewParts = Shared.db.getReadableDatabase().rawQuery(queryNewParts, new String[]{String.valueOf(w.id)});
                if (cursorNewParts.moveToFirst()) {
                    do {
                        Worksheet_New_Inspection_Part newPart = new Worksheet_New_Inspection_Part();
                        newPart.item_Code = cursorNewParts.getString(cursorNewParts.getColumnIndex("item_Code"));
                        newPart.part_No = cursorNewParts.getString(cursorNewParts.getColumnIndex("part_No"));
                        newPart.description = cursorNewParts.getString(cursorNewParts.getColumnIndex("description"));
                        newPart.quantity = cursorNewParts.getInt(cursorNewParts.getColumnIndex("quantity"));
                        w.New_Worksheet_Parts.add(newPart);
                    } while (cursorNewParts.moveToNext());
                }
                cursorNewParts.close();
                w.Worksheet_Images = new ArrayList<>();
                // Only the two image columns are selected, because the image's own id and
                // worksheet_Id are not carried on the model.
                String queryImages = "SELECT image, image_Taken_At FROM worksheet_Images WHERE worksheet_Id = ?";
                Cursor cursorImages = Shared.db.getReadableDatabase().rawQuery(queryImages, new String[]{String.valueOf(w.id)});
                if (cursorImages.moveToFirst()) {
                    do {
                        Worksheet_Image worksheet_Image = new Worksheet_Image();
                        worksheet_Image.image = cursorImages.getString(cursorImages.getColumnIndex("image"));
                        worksheet_Image.image_Taken_At = cursorImages.getString(cursorImages.getColumnIndex("image_Taken_At"));
                        w.Worksheet_Images.add(worksheet_Image);
                    } while (cursorImages.moveToNext());
                }
                cursorImages.close();
                // Added only after all three child lists are filled, so each returned worksheet is
                // complete.
                data.add(w);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return data;
    }

}
