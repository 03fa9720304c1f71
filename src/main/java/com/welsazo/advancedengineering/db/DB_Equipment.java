/*
 * Stores equipment records in a local SQLite table and reads them back as Equipment objects. add
 * and update write every model column plus a toBeSynced flag through a database handle the caller
 * passes in, while get, checkEquipSerialNo, getForSync and getByLocation open Shared.db's readable
 * database themselves. Rows written with toBeSynced true are the ones getForSync returns. Expired
 * rows are left out of the location listing and the serial-number check. The schema in
 * CREATE_TABLE and the column names used by every read and write must stay in step.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Equipment;

import java.util.ArrayList;

public class DB_Equipment {
    /**
     * Table name used by the writers and by the SELECT * queries; get names the table directly in
     * its join instead.
     */
    public final String TABLE_NAME = "equipment";

    /**
     * Run by whoever creates the schema. id is TEXT with no default, so every add must supply it,
     * and the model's boolean fields are kept as INTEGER 0 or 1.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id TEXT PRIMARY KEY, location_Id INTEGER, description TEXT, serial_Num TEXT, asset_Num TEXT, swl TEXT, " +
    "manufacturer_Id INTEGER, date_Of_Manufacturer TEXT, category_Id INTEGER, other_Details TEXT, expired INTEGER, hhis TEXT, has_Admin_Manual INTEGER, toBeSynced INTEGER) ";

    // Core functions
    public Boolean add(SQLiteDatabase db, Equipment model, Boolean toBeSynced){
        // Copies each model field into the column of the same name. Boolean values are bound as 1
        // or 0, which is what the toBeSynced = 1 and expired = 0 filters compare against.
        ContentValues newRecord = new ContentValues();
        newRecord.put("id", model.id);
        newRecord.put("location_Id", model.location_Id);
        newRecord.put("description", model.description);
        newRecord.put("serial_Num", model.serial_Num);
        newRecord.put("asset_Num", model.asset_Num);
        newRecord.put("swl", model.swl);
        newRecord.put("manufacturer_Id", model.manufacturer_Id);
        newRecord.put("date_Of_Manufacturer", model.date_Of_Manufacturer);
        newRecord.put("category_Id", model.category_Id);
        newRecord.put("other_Details", model.other_Details);
        newRecord.put("expired", model.expired);
        newRecord.put("hhis", model.hhis);
        newRecord.put("has_Admin_Manual", model.has_Admin_Manual);
        newRecord.put("toBeSynced", toBeSynced);

        // SQLiteDatabase.insert returns the new rowid, or -1 on error, so a duplicate id or other
        // constraint failure makes this return false instead of throwing.
        if (db.insert(TABLE_NAME, null, newRecord) > 0) {
            return true;
        }
        return false;
    }

    public Boolean update(SQLiteDatabase db, Equipment newModel, Boolean updateSync){
        // Rewrites every column, including toBeSynced, with the caller's flag. The row is found by
        // newModel.id, so the id itself cannot be changed through this method.
        ContentValues newRecord = new ContentValues();
        newRecord.put("id", newModel.id);
        newRecord.put("location_Id", newModel.location_Id);
        newRecord.put("description", newModel.description);
        newRecord.put("serial_Num", newModel.serial_Num);
        newRecord.put("asset_Num", newModel.asset_Num);
        newRecord.put("swl", newModel.swl);
        newRecord.put("manufacturer_Id", newModel.manufacturer_Id);
        newRecord.put("date_Of_Manufacturer", newModel.date_Of_Manufacturer);
        newRecord.put("category_Id", newModel.category_Id);
        newRecord.put("other_Details", newModel.other_Details);
        newRecord.put("expired", newModel.expired);
        newRecord.put("hhis", newModel.hhis);
        newRecord.put("has_Admin_Manual", newModel.has_Admin_Manual);
        newRecord.put("toBeSynced", updateSync);

        // update returns the number of rows changed. A result of 0 means no row has this id, and
        // the method then returns false without inserting one.
        if (db.update(TABLE_NAME, newRecord, "id = ?", new String[] {String.valueOf(newModel.id)}) > 0) {
            return true;
        }
        return false;
    }

    // Other Functions
    public Equipment get(String equipID){
        // Returned as is, with default field values, when no row matches, so callers get an object
        // rather than null for an unknown id.
        Equipment thisEquip = new Equipment();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        // The INNER JOINs mean an equipment row whose category_Id or manufacturer_Id has no match
        // in Categories or Manufacturers yields no row here. The two names are aliased so they
        // don't clash with the equipment columns, which keeps getColumnIndex("id") pointing at the
        // equipment id.
        Cursor rs = db.rawQuery("SELECT Equipment.*, Categories.name AS category_Name, Manufacturers.name AS manufacturer_Name FROM Equipment" +
                    " INNER JOIN Categories ON Equipment.category_Id = Categories.id" +
                    " INNER JOIN Manufacturers ON Equipment.manufacturer_Id = Manufacturers.id WHERE Equipment.id = ?", new String[]{String.valueOf(equipID)});
        if (rs.moveToFirst()) {
            thisEquip.id = rs.getString(rs.getColumnIndex("id"));
            thisEquip.location_Id = rs.getInt(rs.getColumnIndex("location_Id"));
            thisEquip.description = rs.getString(rs.getColumnIndex("description"));
            thisEquip.serial_Num = rs.getString(rs.getColumnIndex("serial_Num"));
            thisEquip.asset_Num = rs.getString(rs.getColumnIndex("asset_Num"));
            thisEquip.swl = rs.getString(rs.getColumnIndex("swl"));
            thisEquip.manufacturer_Id = rs.getInt(rs.getColumnIndex("manufacturer_Id"));
            thisEquip.date_Of_Manufacturer = rs.getString(rs.getColumnIndex("date_Of_Manufacturer"));
            thisEquip.category_Id = rs.getInt(rs.getColumnIndex("category_Id"));
            thisEquip.other_Details = rs.getString(rs.getColumnIndex("other_Details"));

            // Only this method fills the two display names; getForSync and getByLocation leave
            // them unset.
            thisEquip.category_Name = rs.getString(rs.getColumnIndex("category_Name"));
            thisEquip.manufacturer_Name = rs.getString(rs.getColumnIndex("manufacturer_Name"));

            // Stored as 0 or 1, so any positive value reads as true.
            thisEquip.expired = rs.getInt(rs.getColumnIndex("expired")) > 0;
            thisEquip.hhis = rs.getString(rs.getColumnIndex("hhis"));
            thisEquip.has_Admin_Manual = rs.getInt(rs.getColumnIndex("has_Admin_Manual")) > 0;
        }
        rs.close();

        return thisEquip;
    }

    /**
     * Counts non-expired equipment at one location with the given serial number, ignoring case.
     * For example, a stored "ab12" matches the argument "AB12" because both sides are upper-cased
     * before comparing. A null serialNo throws NullPointerException at toUpperCase. The result is
     * 0 when nothing matches. The location id is bound as a string, and SQLite's INTEGER column
     * affinity converts it before comparing.
     */
    public Integer checkEquipSerialNo(Integer locationId, String serialNo){
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor rs = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE " +
                "expired = 0 AND location_Id = ? AND UPPER(serial_Num) = ?", new String[]{String.valueOf(locationId), serialNo.toUpperCase()});
        // Only the row count is needed, so no column of the cursor is read.
        Integer numberOfEquipFoundWithSerialNo = rs.getCount();
        rs.close();
        return numberOfEquipFoundWithSerialNo;
    }

    /**
     * Collects every row flagged toBeSynced = 1, whatever its location or expired state. No
     * flagged rows gives an empty list, never null.
     */
    public ArrayList<Equipment> getForSync() {
        ArrayList<Equipment> allEquipment = new ArrayList<Equipment>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor rs = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[0]);
        if (rs.moveToFirst()) {
            do {
                Equipment thisEquip = new Equipment();

                thisEquip.id = rs.getString(rs.getColumnIndex("id"));
                thisEquip.location_Id = rs.getInt(rs.getColumnIndex("location_Id"));
                thisEquip.description = rs.getString(rs.getColumnIndex("description"));
                thisEquip.serial_Num = rs.getString(rs.getColumnIndex("serial_Num"));
                thisEquip.asset_Num = rs.getString(rs.getColumnIndex("asset_Num"));
                thisEquip.swl = rs.getString(rs.getColumnIndex("swl"));
                thisEquip.manufacturer_Id = rs.getInt(rs.getColumnIndex("manufacturer_Id"));
                thisEquip.date_Of_Manufacturer = rs.getString(rs.getColumnIndex("date_Of_Manufacturer"));
                thisEquip.category_Id = rs.getInt(rs.getColumnIndex("category_Id"));
                thisEquip.other_Details = rs.getString(rs.getColumnIndex("other_Details"));
                thisEquip.expired = rs.getInt(rs.getColumnIndex("expired")) > 0;
                thisEquip.hhis = rs.getString(rs.getColumnIndex("hhis"));
                thisEquip.has_Admin_Manual = rs.getInt(rs.getColumnIndex("has_Admin_Manual")) > 0;

                allEquipment.add(thisEquip);
            } while(rs.moveToNext());
        }

        rs.close();

        return allEquipment;
    }

    /**
     * Lists the non-expired equipment at one location, in whatever order SQLite returns. No match
     * gives an empty list.
     */
    public ArrayList<Equipment> getByLocation(Integer locationID){
        ArrayList<Equipment> allEquipment = new ArrayList<Equipment>();
        SQLiteDatabase db = Shared.db.getReadableDatabase();
        Cursor rs = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE location_Id = ? AND expired = 0", new String[] {String.valueOf(locationID)});
        if (rs.moveToFirst()) {
            do {
                Equipment thisEquip = new Equipment();

                thisEquip.id = rs.getString(rs.getColumnIndex("id"));
                thisEquip.location_Id = rs.getInt(rs.getColumnIndex("location_Id"));
                thisEquip.description = rs.getString(rs.getColumnIndex("description"));
                thisEquip.serial_Num = rs.getString(rs.getColumnIndex("serial_Num"));
                thisEquip.asset_Num = rs.getString(rs.getColumnIndex("asset_Num"));
                thisEquip.swl = rs.getString(rs.getColumnIndex("swl"));
                thisEquip.manufacturer_Id = rs.getInt(rs.getColumnIndex("manufacturer_Id"));
                thisEquip.date_Of_Manufacturer = rs.getString(rs.getColumnIndex("date_Of_Manufacturer"));
                thisEquip.category_Id = rs.getInt(rs.getColumnIndex("category_Id"));
                thisEquip.other_Details = rs.getString(rs.getColumnIndex("other_Details"));
                thisEquip.expired = rs.getInt(rs.getColumnIndex("expired")) > 0;
                thisEquip.hhis = rs.getString(rs.getColumnIndex("hhis"));
                thisEquip.has_Admin_Manual = rs.getInt(rs.getColumnIndex("has_Admin_Manual")) > 0;

                allEquipment.add(thisEquip);
            } while(rs.moveToNext());
        }

        rs.close();

        return allEquipment;
    }
}
