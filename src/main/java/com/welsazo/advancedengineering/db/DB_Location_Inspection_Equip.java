/*
 * Stores the progress of an inspection, equipment by equipment, in location_Inspection_Equip, one
 * row per inspection and equipment pair, each with four completion flags. add and update write
 * whole rows with a caller-chosen toBeSynced value. The mark methods each set one flag to 1
 * together with toBeSynced, and getForSync returns the rows flagged for syncing.
 * DB_Location_Inspection.getEquip reads this table joined to equipment details and sorts its
 * results by the same four flags.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Location_Inspection_Equip;

import java.util.ArrayList;

public class DB_Location_Inspection_Equip
{
	public final String TABLE_NAME =  "location_Inspection_Equip";
	/**
	 * id is a text primary key, so a repeated id is rejected; the four completion columns hold 1
	 * or 0.
	 */
	public String CREATE_TABLE =
	"CREATE TABLE " + TABLE_NAME + " ( " +
	"id TEXT PRIMARY KEY, " +
	"location_Inspection_Id TEXT, " +
	"equipment_Id TEXT, " +
	"completed INTEGER, " +
	"maintenance_Completed INTEGER, " +
	"repair_Completed INTEGER, " +
	"training_Completed INTEGER, " +
	"toBeSynced INTEGER) ";


	/**
	 * Inserts one row with toBeSynced taken from the argument. It returns true only when insert
	 * gives a positive row id, and returns false on a failure such as a duplicate id instead of
	 * throwing.
	 */
	public Boolean add(SQLiteDatabase db, Location_Inspection_Equip location_Inspection_Equip, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection_Equip.id);
		temp.put("location_Inspection_Id", location_Inspection_Equip.location_Inspection_Id);
		temp.put("equipment_Id", location_Inspection_Equip.equipment_Id);
		temp.put("completed", location_Inspection_Equip.completed);
		temp.put("maintenance_Completed", location_Inspection_Equip.maintenance_Completed);
		temp.put("repair_Completed", location_Inspection_Equip.repair_Completed);
		temp.put("training_Completed", location_Inspection_Equip.training_Completed);
		temp.put("toBeSynced", toBeSynced);

		long newRowId = db.insert(TABLE_NAME, null, temp);
		
		if(newRowId > 0)
		{
		    return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Rewrites the row matched by the model's id. It returns false when no row has that id and
	 * never inserts.
	 */
	public Boolean update(SQLiteDatabase db, Location_Inspection_Equip location_Inspection_Equip, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection_Equip.id);
		temp.put("location_Inspection_Id", location_Inspection_Equip.location_Inspection_Id);
		temp.put("equipment_Id", location_Inspection_Equip.equipment_Id);
		temp.put("completed", location_Inspection_Equip.completed);
		temp.put("maintenance_Completed", location_Inspection_Equip.maintenance_Completed);
		temp.put("repair_Completed", location_Inspection_Equip.repair_Completed);
		temp.put("training_Completed", location_Inspection_Equip.training_Completed);
		temp.put("toBeSynced", toBeSynced);

		long rowsAffected = db.update(TABLE_NAME, temp, "id = ?", new String[]{String.valueOf(location_Inspection_Equip.id)});

		if(rowsAffected > 0)
		{
		    return true;
		}
		else
		{
			return false;
		}

	}

	/**
	 * Builds a model for each row whose toBeSynced is 1, mapping any flag above 0 to true. The
	 * sync flag is neither copied into the model nor reset here.
	 */
	public ArrayList<Location_Inspection_Equip> getForSync(){

		ArrayList<Location_Inspection_Equip> lies = new ArrayList<Location_Inspection_Equip>();

		SQLiteDatabase db = Shared.db.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[] {});

		if (cursor.moveToFirst()) {
    		do
    		{

    			Location_Inspection_Equip li = new Location_Inspection_Equip();

				li.id = cursor.getString(cursor.getColumnIndex("id"));
				li.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
				li.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
				li.completed = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
				li.maintenance_Completed = (cursor.getInt(cursor.getColumnIndex("maintenance_Completed")) > 0);
				li.repair_Completed = (cursor.getInt(cursor.getColumnIndex("repair_Completed")) > 0);
				li.training_Completed = (cursor.getInt(cursor.getColumnIndex("training_Completed")) > 0);

    			lies.add(li);

    		} while (cursor.moveToNext());
    	}

    	cursor.close();

		return lies;

	}

	/**
	 * Rows are matched on the inspection and equipment ids, not the row id, so every row for that
	 * pair is updated. Nothing is returned, so a call that matches no row looks the same as one
	 * that does. Setting toBeSynced in the same statement makes the change visible to getForSync.
	 */
	public void markCompleted(String location_Inspection_Id, String equipment_Id){
		SQLiteDatabase db = Shared.db.getWritableDatabase();
		db.execSQL("UPDATE location_Inspection_Equip SET completed = 1, toBeSynced = 1 WHERE location_Inspection_Id = ? AND equipment_Id = ?", new String[] { location_Inspection_Id, equipment_Id });
	}
	/**
	 * Follows the same matching rules as markCompleted but sets only the maintenance flag, leaving
	 * the other flags as they are.
	 */
	public void markMaintenanceCompleted(String location_Inspection_Id, String equipment_Id){
		SQLiteDatabase db = Shared.db.getWritableDatabase();
		db.execSQL("UPDATE location_Inspection_Equip SET maintenance_Completed = 1, toBeSynced = 1 WHERE location_Inspection_Id = ? AND equipment_Id = ?", new String[] { location_Inspection_Id, equipment_Id });
	}
	/**
	 * Sets only the repair flag for every row of the given inspection and equipment pair.
	 */
	public void markRepairCompleted(String location_Inspection_Id, String equipment_Id){
		SQLiteDatabase db = Shared.db.getWritableDatabase();
		db.execSQL("UPDATE location_Inspection_Equip SET repair_Completed = 1, toBeSynced = 1 WHERE location_Inspection_Id = ? AND equipment_Id = ?", new String[] { location_Inspection_Id, equipment_Id });
	}
	/**
	 * Sets only the training flag for every row of the given inspection and equipment pair.
	 */
	public void markTrainingCompleted(String location_Inspection_Id, String equipment_Id){
		SQLiteDatabase db = Shared.db.getWritableDatabase();
		db.execSQL("UPDATE location_Inspection_Equip SET training_Completed = 1, toBeSynced = 1 WHERE location_Inspection_Id = ? AND equipment_Id = ?", new String[] { location_Inspection_Id, equipment_Id });
	}


}
