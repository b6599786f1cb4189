/*
 * Creates and versions the on-device SQLite database, which holds two tables: one of saved
 * recordings with their scores, and one of practice resources. Android calls onCreate the first
 * time the database is opened. It calls onUpgrade whenever the stored version is lower than the
 * one passed to the constructor, and an upgrade drops both tables and recreates them empty.
 */
package com.obretia.app.dailyspeech.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {


    private static final String DATABASE_NAME = "HJRecoding.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored recording
     * and resource row.
     */
    private static final int DATABASE_VERSION = 20;

    private static final String DATABASE_CREATE = "CREATE TABLE "
            + FileColumn.TABLE
            + " (" + FileColumn.ID + " integer primary key autoincrement," + FileColumn.NAME + " text,"
            + FileColumn.PATH + " text," + FileColumn.SCORE + " double," + FileColumn.LANGUAGE + " integer,"
            + FileColumn.LEVEL +" integer," + FileColumn.TIME + " text," + FileColumn.RESULT + " text)";


    /**
     * The resource table has no primary key, so nothing at the database level stops two rows from
     * sharing a resourceId or content.
     */
    private static final  String  DATABASE_CREATE_RESOURCE="CREATE TABLE "
            + ResourceColumn.TABLE
            +" ("+ResourceColumn.RESOURCEID+" integer," + ResourceColumn.LANGUAGE + " integer," + ResourceColumn.LEVEL + " integer,"
            + ResourceColumn.CONTENT + " text," + ResourceColumn.AUDIO  + " text," + ResourceColumn.TRANSLATION + " text)";



    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DATABASE_CREATE);
        db.execSQL(DATABASE_CREATE_RESOURCE);
        System.out.println("create database.............");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + FileColumn.TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ResourceColumn.TABLE);
        System.out.println("upgrade database............");
        onCreate(db);
    }
}
