/*
 * Stores which tablet users are assigned to which inspections in location_Inspection_Users, with
 * an expired flag on each assignment. DB_Location_Inspection.getList keeps only the selected
 * user's rows with expired = 0 when deciding which inspections to list. add and update write rows
 * with a caller-chosen toBeSynced value, and getForSync returns the rows flagged 1.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Location_Inspection_User;

import java.util.ArrayList;

public class DB_Location_Inspection_Users
{
	public final String TABLE_NAME =  "location_Inspection_Users";
	/**
	 * tablet_User_Id is text, and getList compares it with String.valueOf of the selected user's
	 * id; expired holds 1 or 0.
	 */
	public String CREATE_TABLE =
	"CREATE TABLE " + TABLE_NAME + " ( " +
	"id TEXT PRIMARY KEY, " +
	"location_Inspection_Id TEXT, " +
	"tablet_User_Id TEXT, " +
	"expired INTEGER, " +
	"toBeSynced INTEGER) ";


	/**
	 * Inserts one assignment and returns false when insert returns -1, for example on a repeated
	 * id.
	 */
	public Boolean add(SQLiteDatabase db, Location_Inspection_User location_Inspection_User, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection_User.id);
		temp.put("location_Inspection_Id", location_Inspection_User.location_Inspection_Id);
		temp.put("tablet_User_Id", location_Inspection_User.tablet_User_Id);
		temp.put("expired", location_Inspection_User.expired);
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
	 * Updates the assignment with the model's id, including its expired flag. It returns false
	 * when no row has that id.
	 */
	public Boolean update(SQLiteDatabase db, Location_Inspection_User location_Inspection_User, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection_User.id);
		temp.put("location_Inspection_Id", location_Inspection_User.location_Inspection_Id);
		temp.put("tablet_User_Id", location_Inspection_User.tablet_User_Id);
		temp.put("expired", location_Inspection_User.expired);
		temp.put("toBeSynced", toBeSynced);

		long rowsAffected = db.update(TABLE_NAME, temp, "id = ?", new String[]{String.valueOf(location_Inspection_User.id)});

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
	 * Returns every assignment flagged toBeSynced = 1, reading expired as true for any value above
	 * 0.
	 */
	public ArrayList<Location_Inspection_User> getForSync(){

		ArrayList<Location_Inspection_User> liUsers = new ArrayList<Location_Inspection_User>();

		SQLiteDatabase db = Shared.db.getReadableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[] {});

		if (cursor.moveToFirst()) {
    		do
    		{

    			Location_Inspection_User lu = new Location_Inspection_User();

    			lu.id = cursor.getString(cursor.getColumnIndex("id"));
    			lu.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
    			lu.tablet_User_Id = cursor.getString(cursor.getColumnIndex("tablet_User_Id"));
    			lu.expired = (cursor.getInt(cursor.getColumnIndex("expired")) > 0);

    			liUsers.add(lu);

    		} while (cursor.moveToNext());
    	}

    	cursor.close();

		return liUsers;

	}

}
