/*
 * Maps location inspections between SQLite rows in location_Inspections and Location_Inspection
 * objects, and runs the read-only joins that feed the job and equipment lists. add and update take
 * the caller's open database and write the model's fields plus a toBeSynced flag chosen by the
 * caller; getForSync later returns just the rows whose flag is 1. The read methods open the
 * database themselves through Shared.db and fill their objects column by column, looking each
 * column up by name, so every SQL column name or alias must match the string passed to
 * getColumnIndex. Boolean fields go in as 1 or 0 and come back as true for any stored value above
 * zero.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Location_Inspection;
import com.welsazo.advancedengineering.models.view.Job;
import com.welsazo.advancedengineering.models.view.JobEquip;

import java.util.ArrayList;

public class DB_Location_Inspection
{
	/**
	 * Used by the single-table statements here; getList spells the table name out literally, so a
	 * rename must be made there too.
	 */
	public final String TABLE_NAME =  "location_Inspections";
	/**
	 * id is a text primary key, so a second row with the same id is rejected. item_Count is
	 * declared, but neither add nor update writes it, so inserted rows leave it NULL and updates
	 * keep whatever value it has.
	 */
	public String CREATE_TABLE =
	"CREATE TABLE " + TABLE_NAME + " ( " +
	"id TEXT PRIMARY KEY, " +
	"location_Id INTEGER, " +
	"created TEXT, " +
	"completed INTEGER, " +
	"completed_At TEXT, " +
	"purpose_Of_Examination_Id INTEGER, " +
	"scheduled_Date TEXT, " +
	"item_Count INTEGER, " +
	"notes TEXT, " +
	"job_No TEXT, " +
	"colour_Id INTEGER, " +
	"current_Rams_Id TEXT, " +
	"deleted INTEGER, " +
	"approved INTEGER, " +
	"completed_Worksheet INTEGER, " +
	"rams_Not_Needed INTEGER, " +
	"rams_Not_Needed_By TEXT, " +
	"rams_Not_Needed_When TEXT, " +
	"toBeSynced INTEGER) ";


	/**
	 * toBeSynced comes from the argument, not the model. The method returns true only for a
	 * positive new row id; SQLiteDatabase.insert returns -1 when the insert fails, for example on
	 * a duplicate id, so that failure comes back as false rather than as an exception.
	 */
	public Boolean add(SQLiteDatabase db, Location_Inspection location_Inspection, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection.id);
		temp.put("location_Id", location_Inspection.location_Id);
		temp.put("created", location_Inspection.created);
		temp.put("completed", location_Inspection.completed);
		temp.put("completed_At", location_Inspection.completed_At);
		temp.put("purpose_Of_Examination_Id", location_Inspection.purpose_Of_Examination_Id);
		temp.put("scheduled_Date", location_Inspection.scheduled_Date);
		temp.put("notes", location_Inspection.notes);
		temp.put("job_No", location_Inspection.job_No);
		temp.put("colour_Id", location_Inspection.colour_Id);
		temp.put("current_Rams_Id", location_Inspection.current_Rams_Id);
		temp.put("deleted", location_Inspection.deleted);
		temp.put("approved", location_Inspection.approved);
		temp.put("completed_Worksheet", location_Inspection.completed_Worksheet);
		temp.put("rams_Not_Needed", location_Inspection.rams_Not_Needed);
		temp.put("rams_Not_Needed_By", location_Inspection.rams_Not_Needed_By);
		temp.put("rams_Not_Needed_When", location_Inspection.rams_Not_Needed_When);
		// A true value is stored as 1, which is exactly what getForSync selects on.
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
	 * Overwrites every written column of the row whose id equals the model's id, and rewrites id
	 * itself with the same value. It returns false when no row has that id and never inserts in
	 * that case.
	 */
	public Boolean update(SQLiteDatabase db, Location_Inspection location_Inspection, Boolean toBeSynced)
	{

		ContentValues temp = new ContentValues();

		temp.put("id", location_Inspection.id);
		temp.put("location_Id", location_Inspection.location_Id);
		temp.put("created", location_Inspection.created);
		temp.put("completed", location_Inspection.completed);
		temp.put("completed_At", location_Inspection.completed_At);
		temp.put("purpose_Of_Examination_Id", location_Inspection.purpose_Of_Examination_Id);
		temp.put("scheduled_Date", location_Inspection.scheduled_Date);
		temp.put("notes", location_Inspection.notes);
		temp.put("job_No", location_Inspection.job_No);
		temp.put("colour_Id", location_Inspection.colour_Id);
		temp.put("current_Rams_Id", location_Inspection.current_Rams_Id);
		temp.put("deleted", location_Inspection.deleted);
		temp.put("approved", location_Inspection.approved);
		temp.put("completed_Worksheet", location_Inspection.completed_Worksheet);
		temp.put("rams_Not_Needed", location_Inspection.rams_Not_Needed);
		temp.put("rams_Not_Needed_By", location_Inspection.rams_Not_Needed_By);
		temp.put("rams_Not_Needed_When", location_Inspection.rams_Not_Needed_When);
		temp.put("toBeSynced", toBeSynced);

		// The primary key means at most one row can match, so rowsAffected is 0 or 1.
		long rowsAffected = db.update(TABLE_NAME, temp, "id = ?", new String[]{String.valueOf(location_Inspection.id)});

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
	 * Unlike add and update, this method gets its database from Shared.db. If no row matches, it
	 * still returns a new Location_Inspection holding its default field values rather than null,
	 * so a miss cannot be told apart by null alone. toBeSynced and item_Count are not copied into
	 * the object.
	 */
	public Location_Inspection getById(String id){
		Location_Inspection locationInspection = new Location_Inspection();
		
		SQLiteDatabase db = Shared.db.getReadableDatabase();
		
		Cursor cursor = db.rawQuery(
			"SELECT " +
			"* "+
			"FROM " + TABLE_NAME + " " +
			"WHERE id = ?", new String[] { id });

    	if (cursor.moveToFirst()) {

    		locationInspection.id = cursor.getString(cursor.getColumnIndex("id"));
    		locationInspection.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
    		locationInspection.created = cursor.getString(cursor.getColumnIndex("created"));
    		locationInspection.completed = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
    		locationInspection.completed_At = cursor.getString(cursor.getColumnIndex("completed_At"));
    		locationInspection.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
    		locationInspection.notes = cursor.getString(cursor.getColumnIndex("notes"));
    		locationInspection.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
    		locationInspection.scheduled_Date = cursor.getString(cursor.getColumnIndex("scheduled_Date"));
    		locationInspection.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
    		locationInspection.current_Rams_Id = cursor.getString(cursor.getColumnIndex("current_Rams_Id"));
    		locationInspection.deleted = (cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
    		locationInspection.approved = (cursor.getInt(cursor.getColumnIndex("approved")) > 0);
    		locationInspection.completed_Worksheet = (cursor.getInt(cursor.getColumnIndex("completed_Worksheet")) > 0);
    		locationInspection.rams_Not_Needed = (cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0);
    		locationInspection.rams_Not_Needed_By = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_By"));
    		locationInspection.rams_Not_Needed_When = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_When"));

    	}    	

    	cursor.close();

    	return locationInspection;
	}

	/**
	 * Each job is an inspection that is not yet completed, linked to the user in
	 * Shared.Data.selectedUser through a location_Inspection_Users row with expired = 0, and
	 * joined to its location and that location's company. The inner joins drop any inspection
	 * whose location or company row is absent.
	 */
	public ArrayList<Job> getList(String search){

		ArrayList<Job> jobs = new ArrayList<Job>();

		String sql =
			"SELECT " +
			"location_Inspections.id AS location_Inspection_Id, " +
			"companies.name AS company_Name, " +
			"locations.Name AS location_Name, " +
			"job_No, " +
			"locations.address_1, " +
			"locations.postcode, " +
			"colour_Id, " +
			"locations.id AS location_Id, " +
			"locations.company_Id, " +
			"notes, " +
			"current_Rams_Id, " +
			"completed_Worksheet, " +
			"rams_Not_Needed, " +
			"rams_Not_Needed_By, " +
			"rams_Not_Needed_When " +
			"FROM location_Inspection_Users " +
			"INNER JOIN location_Inspections ON location_Inspection_Users.location_Inspection_Id = location_Inspections.id " +
			"INNER JOIN locations ON location_Inspections.location_Id = locations.id " +
			"INNER JOIN companies ON locations.company_Id = companies.id " +
			"WHERE tablet_User_Id = ? AND location_Inspection_Users.expired = 0 AND location_Inspections.completed = 0 ";

		// Arguments must follow the order of the ? placeholders: the user id first, then any
		// search patterns.
		ArrayList<String> args = new ArrayList<String>();
		args.add(String.valueOf(Shared.Data.selectedUser.id));

		if (search != ""){
			// search text is bound as arguments, not concatenated into the SQL
			sql = sql + " AND (companies.name LIKE ? OR locations.name LIKE ? OR location_Inspections.job_No LIKE ?)";
			// Each placeholder needs its own argument, so the same pattern is added three times.
			// With search "pump" the list becomes the user id followed by "%pump%" three times,
			// which matches pump anywhere in the company name, location name or job number. SQLite
			// LIKE ignores ASCII case, and a % or _ typed into the search acts as a wildcard.
			args.add("%" + search + "%");
			args.add("%" + search + "%");
			args.add("%" + search + "%");
		}

		SQLiteDatabase db = Shared.db.getReadableDatabase();

		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]) );

		// moveToFirst is false on an empty result, so the method then returns an empty list, not
		// null.
		if (cursor.moveToFirst()) {
    		do
    		{

    			Job j = new Job();

    			j.location_Inspection_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Id"));
    			j.company_Name = cursor.getString(cursor.getColumnIndex("company_Name"));
    			j.location_Name = cursor.getString(cursor.getColumnIndex("location_Name"));
    			j.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
    			// The selected locations.address_1 comes back under the plain column name
    			// address_1, so it is looked up without the table prefix; postcode and company_Id
    			// work the same way.
    			j.address1 = cursor.getString(cursor.getColumnIndex("address_1"));
    			j.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
    			j.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
    			j.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
    			j.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
    			j.notes = cursor.getString(cursor.getColumnIndex("notes"));
    			j.current_Rams_Id = cursor.getString(cursor.getColumnIndex("current_Rams_Id"));
                j.completed_Worksheet = (cursor.getInt(cursor.getColumnIndex("completed_Worksheet")) > 0);
                j.rams_Not_Needed = (cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0);
                j.rams_Not_Needed_By = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_By"));
                j.rams_Not_Needed_When = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_When"));

    			jobs.add(j);
    		} while (cursor.moveToNext());
    	}

    	cursor.close();

		return jobs;

	}

	/**
	 * id is matched against location_Inspection_Equip.location_Inspection_Id. Each row is joined
	 * to its equipment, category and manufacturer, and the inner joins leave out equipment with no
	 * matching category or manufacturer row. quickSearch narrows the rows by serial number and
	 * category narrows them by category name, each as a substring match.
	 */
	public ArrayList<JobEquip> getEquip(String id, String quickSearch, String category){

		ArrayList<JobEquip> equips = new ArrayList<JobEquip>();

		String sql =
			"SELECT " +
			"lie.id AS location_Inspection_Equip_Id, " +
			"e.id AS equipment_Id, " +
			"e.description, " +
			"e.serial_Num, " +
			"c.name AS category_Name, " +
			"c.id AS category_Id, " +
			"c.inspection_Interval, " +
			"e.swl, " +
			"m.id AS manufacturer_Id, " +
			"m.name AS manufacturer_Name, " +
			"lie.completed, " +
			"lie.maintenance_Completed, " +
			"lie.repair_Completed, " +
			"lie.training_Completed, " +
			"e.hhis, " +
			"e.has_Admin_Manual " +
			"FROM location_Inspection_Equip lie " +
			"INNER JOIN equipment e ON lie.equipment_Id = e.id " +
			"INNER JOIN categories c on e.category_Id = c.id " +
			"INNER JOIN manufacturers m on e.manufacturer_Id = m.id " +
			"WHERE lie.location_Inspection_Id = ? ";

		ArrayList<String> args = new ArrayList<String>();
		args.add(id);

		// Each optional filter appends its clause and its argument together, which keeps the
		// number of placeholders equal to the number of arguments. With quickSearch "12" and
		// category "sling", the arguments are the id, "%12%" and "%sling%".
		if (quickSearch != ""){
			sql = sql + " AND e.serial_Num LIKE ?";
			args.add("%" + quickSearch + "%");
		}

		if (category != ""){
			sql = sql + " AND c.name LIKE ?";
			args.add("%" + category + "%");
		}

		// Ascending order on the four flags puts unfinished work first. Rows with completed 0 come
		// before completed 1, and within those, maintenance, then repair, then training decide the
		// order. For example, flags (0,1,1,1) sort before (1,0,0,0).
		sql = sql + " ORDER BY lie.completed, lie.maintenance_Completed, lie.repair_Completed, lie.training_Completed ";
		
		SQLiteDatabase db = Shared.db.getWritableDatabase();

		Cursor cursor = db.rawQuery(sql, args.toArray(new String[0]) );

		if (cursor.moveToFirst()) {
    		do
    		{

    			JobEquip je = new JobEquip();

    			je.location_Inspection_Equip_Id = cursor.getString(cursor.getColumnIndex("location_Inspection_Equip_Id"));
    			je.equipment_Id = cursor.getString(cursor.getColumnIndex("equipment_Id"));
    			je.description = cursor.getString(cursor.getColumnIndex("description"));
    			je.serial_Num = cursor.getString(cursor.getColumnIndex("serial_Num"));
    			je.category_Name = cursor.getString(cursor.getColumnIndex("category_Name"));
    			je.category_Id = cursor.getInt(cursor.getColumnIndex("category_Id"));
    			je.inspection_Interval = cursor.getInt(cursor.getColumnIndex("inspection_Interval"));
    			je.swl = cursor.getString(cursor.getColumnIndex("swl"));
    			je.manufacturer_Id = cursor.getInt(cursor.getColumnIndex("manufacturer_Id"));
    			je.manufacturer_Name = cursor.getString(cursor.getColumnIndex("manufacturer_Name"));
    			je.completed = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
                je.maintenance_Completed = (cursor.getInt(cursor.getColumnIndex("maintenance_Completed")) > 0);
                je.repair_Completed = (cursor.getInt(cursor.getColumnIndex("repair_Completed")) > 0);
                je.training_Completed = (cursor.getInt(cursor.getColumnIndex("training_Completed")) > 0);
                je.hhis = cursor.getString(cursor.getColumnIndex("hhis"));
                je.has_Admin_Manual = (cursor.getInt(cursor.getColumnIndex("has_Admin_Manual")) > 0);

    			equips.add(je);
    		} while (cursor.moveToNext());
    	}

    	cursor.close();

		return equips;

	}

	/**
	 * Returns every row flagged toBeSynced = 1, whatever its user or completion state. Nothing
	 * here clears the flag; it stays set until add or update writes the row again with toBeSynced
	 * false.
	 */
	public ArrayList<Location_Inspection> getForSync(){

		ArrayList<Location_Inspection> inspections = new ArrayList<Location_Inspection>();

		SQLiteDatabase db = Shared.db.getWritableDatabase();

		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " WHERE toBeSynced = 1", new String[] {});

		if (cursor.moveToFirst()) {
    		do
    		{

    			Location_Inspection li = new Location_Inspection();

    			li.id = cursor.getString(cursor.getColumnIndex("id"));
    			li.location_Id = cursor.getInt(cursor.getColumnIndex("location_Id"));
    			li.created = cursor.getString(cursor.getColumnIndex("created"));
    			li.completed = (cursor.getInt(cursor.getColumnIndex("completed")) > 0);
    			li.completed_At = cursor.getString(cursor.getColumnIndex("completed_At"));
    			li.purpose_Of_Examination_Id = cursor.getInt(cursor.getColumnIndex("purpose_Of_Examination_Id"));
    			li.notes = cursor.getString(cursor.getColumnIndex("notes"));
    			li.job_No = cursor.getString(cursor.getColumnIndex("job_No"));
    			li.scheduled_Date = cursor.getString(cursor.getColumnIndex("scheduled_Date"));
    			li.colour_Id = cursor.getInt(cursor.getColumnIndex("colour_Id"));
    			li.current_Rams_Id = cursor.getString(cursor.getColumnIndex("current_Rams_Id"));
    			li.deleted = (cursor.getInt(cursor.getColumnIndex("deleted")) > 0);
    			li.approved = (cursor.getInt(cursor.getColumnIndex("approved")) > 0);
    			li.completed_Worksheet = (cursor.getInt(cursor.getColumnIndex("completed_Worksheet")) > 0);
    			li.rams_Not_Needed = (cursor.getInt(cursor.getColumnIndex("rams_Not_Needed")) > 0);
    			li.rams_Not_Needed_By = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_By"));
    			li.rams_Not_Needed_When = cursor.getString(cursor.getColumnIndex("rams_Not_Needed_When"));

    			// A stored purpose id of 0 becomes null in the returned objects. getById does not
    			// do this and returns 0 for the same row.
    			if(li.purpose_Of_Examination_Id == 0){
    				li.purpose_Of_Examination_Id = null;
    			}

    			inspections.add(li);
    		} while (cursor.moveToNext());
    	}
    	cursor.close();

		return inspections;

	}

}
