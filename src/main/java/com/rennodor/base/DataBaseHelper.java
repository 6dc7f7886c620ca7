/*
 * Keeps liked items in the SQLite file likes.db. insert adds a row, delete removes every row with
 * an id, selectValue counts the rows with an id, and selectList reads the newest rows. Each method
 * opens the database through the helper, which creates the table on first use, and every column
 * except the autoincrement key is TEXT.
 */
package com.rennodor.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rennodor.base.response.Response_DataBase;

import java.util.ArrayList;

/**
 * The like store: one row per liked item in the table "data", the table name the callers pass.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
    /**
     * Order matters: insert pairs these names with its arguments by index, and onCreate declares
     * the columns in this order.
     */
    private static final String[] COLUMNS = {"pidx", "pcat", "pblog", "ptitle", "pcontent", "pimage", "pdate",
            "petc1", "pkeyword", "petc2", "pview", "pcount"};

    public DataBaseHelper(Context context) {
        super(context, "likes.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The join puts " TEXT, " between names and the trailing " TEXT" types the last one,
        // giving pidx TEXT, pcat TEXT, … pcount TEXT.
        db.execSQL("CREATE TABLE data (id INTEGER PRIMARY KEY AUTOINCREMENT, " + String.join(" TEXT, ", COLUMNS) + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** How many rows hold the id, as a string ("0" when none). */
    public String selectValue(String table, String pidx) {
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table + " WHERE pidx = ?", new String[]{pidx})) {
            // COUNT(*) always yields exactly one row, so moveToFirst succeeds even when nothing
            // matches, and the result then reads "0".
            cursor.moveToFirst();
            return String.valueOf(cursor.getInt(0));
        }
    }

    public void insert(String pidx, String pcat, String pblog, String ptitle, String pcontent, String pimage, String pdate,
                       String petc1, String pkeyword, String petc2, String pview, String pcount, String table) {
        String[] values = {pidx, pcat, pblog, ptitle, pcontent, pimage, pdate, petc1, pkeyword, petc2, pview, pcount};
        ContentValues row = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            row.put(COLUMNS[i], values[i]);
        }
        // Nothing makes pidx unique, so inserting an id twice yields two rows; selectValue then
        // reads "2", and delete removes both.
        getWritableDatabase().insert(table, null, row);
    }

    public void delete(String table, String pidx) {
        getWritableDatabase().delete(table, "pidx = ?", new String[]{pidx});
    }

    /** The rows, newest first, at most limit of them. */
    public ArrayList<Response_DataBase> selectList(String table, String limit) {
        ArrayList<Response_DataBase> list = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT pidx, pcat, ptitle, pview FROM " + table
                + " ORDER BY id DESC LIMIT ?", new String[]{limit})) {
            while (cursor.moveToNext()) {
                list.add(new Response_DataBase(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3)));
            }
        }
        return list;
    }
}
