/*
 * Stores and reads location rows in a SQLite table. add and update write through a database handle
 * the caller passes in, while getById, get and getByCompany read through the shared helper's
 * readable database. Every reader skips rows whose expired flag is set. All three readers map a
 * row to a Location the same way, turning the integer expired column back into a boolean with a
 * greater-than-zero test. Ids come from the caller rather than being generated, since add writes
 * id explicitly.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Location;

import java.util.ArrayList;

public class DB_Locations {
    public final String TABLE_NAME = "locations";
    /**
     * Table definition. id is declared INTEGER PRIMARY KEY without AUTOINCREMENT, so it aliases
     * SQLite's rowid and the id value written by add becomes the row id itself.
     */
    public String CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + " ( id INTEGER PRIMARY KEY, name TEXT, address_1 TEXT, address_2 TEXT, address_3 TEXT, address_4 TEXT, postcode TEXT, contact_No TEXT, company_Id INTEGER, expired INTEGER) ";

    /**
     * Inserts one row, id included, and reports success from the returned rowid. Because id is the
     * rowid, db.insert returns location.id on success and -1 when SQLite rejects the row, for
     * example on a duplicate id. A location with id 0 or a negative id is therefore stored but
     * reported as false.
     */
    public Boolean add(SQLiteDatabase db, Location location) {
        ContentValues values = new ContentValues();
        values.put("id", location.id);
        values.put("name", location.name);
        values.put("address_1", location.address_1);
        values.put("address_2", location.address_2);
        values.put("address_3", location.address_3);
        values.put("address_4", location.address_4);
        values.put("postcode", location.postcode);
        values.put("contact_No", location.contact_No);
        values.put("company_Id", location.company_Id);
        // SQLite stores the boolean as 1 or 0, and every reader in this class tests that value
        // against zero.
        values.put("expired", location.expired);

        long insertId = db.insert(TABLE_NAME, null, values);
        if (insertId > 0)
            return true;

        return false;
    }

    /**
     * Rewrites every column except id for the row whose id matches. It returns false when no row
     * has that id and does not fall back to inserting one.
     */
    public Boolean update(SQLiteDatabase db, Location location) {
        ContentValues values = new ContentValues();
        values.put("name", location.name);
        values.put("address_1", location.address_1);
        values.put("address_2", location.address_2);
        values.put("address_3", location.address_3);
        values.put("address_4", location.address_4);
        values.put("postcode", location.postcode);
        values.put("contact_No", location.contact_No);
        values.put("company_Id", location.company_Id);
        values.put("expired", location.expired);

        long rowsUpdated = db.update(TABLE_NAME, values, "id = ?", new String[]{String.valueOf(location.id)});
        if (rowsUpdated > 0)
            return true;

        return false;
    }

    /**
     * Looks up one non-expired location by id. When no row matches, or the match is expired, the
     * Location created at the start is returned with its fields left as its constructor set them,
     * so a miss never comes back as null.
     */
    public Location getById(Integer id) {
        Location location = new Location();

        // id is the primary key, so LIMIT 1 only restates that at most one row can match; the id
        // is bound as a parameter.
        String query = "SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " WHERE expired = 0 AND id = ? LIMIT 1";
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{ String.valueOf(id)});

        // Check if there are any records from top to bottom
        if (cursor.moveToFirst()) {

            location.id = cursor.getInt(cursor.getColumnIndex("id"));
            location.name = cursor.getString(cursor.getColumnIndex("name"));
            location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
            location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
            location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
            location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
            location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
            location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
            location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
            location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;
        }

        // The cursor is closed before returning; the Location already holds values copied out of
        // it, so it stays usable afterwards.
        cursor.close();

        return location;
    }

    /**
     * Lists non-expired locations sorted by name, optionally narrowed to names containing the
     * search text. A null search throws on replace, and an empty search skips the name filter so
     * every non-expired row is returned.
     */
    public ArrayList<Location> get(String search) {
        ArrayList<Location> locations = new ArrayList<>();

        // Doubling each single quote keeps the text inside the quoted LIKE literal built below.
        // For example, O'Neil becomes O''Neil, giving name LIKE '%O''Neil%', which SQLite reads
        // back as O'Neil.
        String escapedSearch = search.replace("'", "''");
        String query = "SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " WHERE expired = 0 ";
        if (!escapedSearch.isEmpty())
            query += "AND name LIKE '%" + escapedSearch + "%' ";
        // NOCASE makes Apple and apple sort together. SQLite's LIKE is already case-insensitive
        // for ASCII, so the filter and the sort order agree on case.
        query += " ORDER BY name COLLATE NOCASE ASC";

        // No bound arguments are needed because the search text is already embedded in the SQL.
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[0]);

        // Check if there are any records from top to bottom
        if (cursor.moveToFirst()) {
            do {
                Location location = new Location();
                location.id = cursor.getInt(cursor.getColumnIndex("id"));
                location.name = cursor.getString(cursor.getColumnIndex("name"));
                location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
                location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                locations.add(location);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return locations;
    }

    /**
     * Works like get but is limited to one company's locations. The inner join drops any location
     * whose company_Id has no matching row in companies. Selecting only this table's columns means
     * id and name are read from the location, not from the companies side.
     */
    public ArrayList<Location> getByCompany(String search, Integer company_Id) {
        ArrayList<Location> locations = new ArrayList<>();

        String escapedSearch = search.replace("'", "''");
        // Columns are qualified with the table name because two tables are joined; company_Id is
        // bound as the single parameter.
        String query = "SELECT " + TABLE_NAME + ".* FROM " + TABLE_NAME + " INNER JOIN companies ON " + TABLE_NAME + ".company_Id = companies.id WHERE " + TABLE_NAME + ".expired = 0 AND " + TABLE_NAME + ".company_Id = ?";
        if (!escapedSearch.isEmpty())
            query += "AND " + TABLE_NAME + ".name LIKE '%" + escapedSearch + "%' ";
        query += " ORDER BY name COLLATE NOCASE ASC";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{ String.valueOf(company_Id) });

        // Check if there are any records from top to bottom
        if (cursor.moveToFirst()) {
            do {
                Location location = new Location();
                location.id = cursor.getInt(cursor.getColumnIndex("id"));
                location.name = cursor.getString(cursor.getColumnIndex("name"));
                location.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                location.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                location.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                location.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                location.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                location.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                location.company_Id = cursor.getInt(cursor.getColumnIndex("company_Id"));
                location.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                locations.add(location);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return locations;
    }

}
