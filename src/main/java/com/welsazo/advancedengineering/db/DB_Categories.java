package com.welsazo.advancedengineering.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welsazo.advancedengineering.Shared;
import com.welsazo.advancedengineering.models.Category;

import java.util.ArrayList;

/**
 * handles interaction between app and categories table in db
 */
public class DB_Categories {
    public final String TABLE_NAME = "categories";

    /**
     * used to create categories table in db
     */
    public String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + " ( " +
            "id INTEGER PRIMARY KEY, " +
            "name TEXT, " +
            "inspection_Interval INTEGER, " +
            "expired INTEGER" +
            ") ";

    /**
     * inserts category obj into db
     * @param db database object
     * @param c category object
     * @return true/false based upon success
     */
    public Boolean add(SQLiteDatabase db, Category c){
        ContentValues values = new ContentValues();
        values.put("id", c.id);
        values.put("name", c.name);
        values.put("inspection_Interval", c.inspection_Interval);
        values.put("expired", c.expired);

        if(db.insert(TABLE_NAME, null, values) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * updates category in db from obj
     * @param db database object
     * @param c category object
     * @return true/false based upon success
     */
    public Boolean update(SQLiteDatabase db, Category c){
        ContentValues values = new ContentValues();
        values.put("name", c.name);
        values.put("inspection_Interval", c.inspection_Interval);
        values.put("expired", c.expired);

        String where = "id = ?";
        String[] whereArgs = {String.valueOf(c.id)};

        if(db.update(TABLE_NAME, values, where, whereArgs) > 0){
            return true;
        }else {
            return false;
        }
    }

    /**
     * gets list of categories from db
     * @param _where text to search for within category names
     * @return arraylist of category objects
     */
    public ArrayList<Category> get(String _where){
        ArrayList<Category> result = new ArrayList<>();

        String query = "SELECT * FROM " + TABLE_NAME + " WHERE expired = 0 ";
        String[] args = new String[]{};

        if(!_where.isEmpty()){
            query += " AND (name LIKE ?) ";
            args = new String[]{"%" + _where + "%"};
        }

        query += "ORDER BY name COLLATE NOCASE ASC;";

        Cursor cursor = Shared.db.getReadableDatabase().rawQuery(query, args);

        if (cursor.moveToFirst()) {
            do {
                Category c = new Category();

                c.id = cursor.getInt(cursor.getColumnIndex("id"));
                c.name = cursor.getString(cursor.getColumnIndex("name"));
                c.inspection_Interval = cursor.getInt(cursor.getColumnIndex("inspection_Interval"));

                result.add(c);
            } while(cursor.moveToNext());
        }
        cursor.close();

        return result;
    }
}
