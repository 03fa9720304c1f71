/*
 * Keeps the companies list in SQLite: add and update write the company's name, four address lines,
 * postcode, contact number, email and expired flag through the caller's database handle. get
 * returns unexpired companies through the shared helper's readable database, optionally filtered
 * by a name fragment and sorted by name.
 */
package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Company;

import java.util.ArrayList;

/**
 * handles interaction between app and companies db table
 */
public class DB_Companies {
    public final String TABLE_NAME = "companies";

    /**
     * used to create companies table in db
     */
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "address_1 TEXT, " +
            "address_2 TEXT, " +
            "address_3 TEXT, " +
            "address_4 TEXT, " +
            "postcode TEXT, " +
            "contact_No TEXT, " +
            "email TEXT, " +
            "expired INTEGER" +
            ") ";


    /**
     * inserts company obj into db
     * @param db database object
     * @param c company object
     * @return true/false based upon success
     */
    public Boolean add(SQLiteDatabase db, Company c){
        ContentValues values = new ContentValues();
        // The id is supplied rather than generated, and since it is an INTEGER PRIMARY KEY the row
        // id returned by insert equals it.
        values.put("id"         , c.id);
        values.put("name"       , c.name);
        values.put("address_1"  , c.address_1);
        values.put("address_2"  , c.address_2);
        values.put("address_3"  , c.address_3);
        values.put("address_4"  , c.address_4);
        values.put("postcode"   , c.postcode);
        values.put("contact_No" , c.contact_No);
        values.put("email"      , c.email);
        values.put("expired"    , c.expired);

        if(db.insert(TABLE_NAME, null, values) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * updates company from obj
     * @param db database object
     * @param _data company object
     * @return true/false based upon success
     */
    public Boolean update(SQLiteDatabase db, Company _data){
        // id is left out of the values, so it serves only to locate the row.
        ContentValues values = new ContentValues();
        values.put("name"           , _data.name);
        values.put("address_1"      , _data.address_1);
        values.put("address_2"      , _data.address_2);
        values.put("address_3"      , _data.address_3);
        values.put("address_4"      , _data.address_4);
        values.put("postcode"       , _data.postcode);
        values.put("contact_No"     , _data.contact_No);
        values.put("email"          , _data.email);
        values.put("expired"        , _data.expired);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(_data.id)};

        if(db.update(TABLE_NAME, values, where, whereArgs) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * gets list of companies based on string
     * @param _where text to search for within company names
     * @return array list of company objects
     */
    public ArrayList<Company> get(String _where){

        ArrayList<Company> result = new ArrayList<>();

        String query;
        // The search text is spliced into the SQL rather than bound, so each single quote is
        // doubled to keep it inside the string literal: A'B becomes A''B. _where must be non-null.
        final String where = _where.replace("'", "''");

        if(!where.isEmpty()){
                // SQLite's LIKE ignores ASCII case by default, so "north" also matches "North
                // Site", and any % or _ in the term still acts as a wildcard.
                query = "SELECT companies.* FROM companies " +
                    "WHERE expired = 0 " +
                    "AND " +
                    "name LIKE '%" + where + "%' ";
        }else{
            query = "SELECT companies.* " +
                    "FROM companies " +
                    "WHERE expired = 0 ";
        }

        // The leading space keeps ORDER BY apart from the WHERE clause in both branches, and names
        // sort ignoring case.
        query += " ORDER BY name COLLATE NOCASE ASC";

        // An empty argument array is passed because all values are already inside the query text.
        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Company _data = new Company();
                _data.id = cursor.getInt(cursor.getColumnIndex("id"));
                _data.name = cursor.getString(cursor.getColumnIndex("name"));
                _data.address_1 = cursor.getString(cursor.getColumnIndex("address_1"));
                _data.address_2 = cursor.getString(cursor.getColumnIndex("address_2"));
                _data.address_3 = cursor.getString(cursor.getColumnIndex("address_3"));
                _data.address_4 = cursor.getString(cursor.getColumnIndex("address_4"));
                _data.postcode = cursor.getString(cursor.getColumnIndex("postcode"));
                _data.contact_No = cursor.getString(cursor.getColumnIndex("contact_No"));
                _data.email = cursor.getString(cursor.getColumnIndex("email"));
                // expired is read back as a boolean, but the query only returns rows where it is
                // 0, so it is always false here.
                _data.expired = cursor.getInt(cursor.getColumnIndex("expired")) > 0;

                result.add(_data);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }
}
