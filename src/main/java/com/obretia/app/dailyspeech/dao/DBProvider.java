/*
 * Exposes the two tables through a ContentProvider, so the DAO classes reach them by URI via a
 * ContentResolver. Each operation maps the URI's match code to a table, opens the database through
 * the shared helper and runs the call. Insert and delete catch SQL exceptions and report failure
 * through their return values, while query and update let exceptions propagate. The RANK URI reads
 * the same records table as the plain one and differs only in which query overload is called.
 */
package com.obretia.app.dailyspeech.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

public class DBProvider extends ContentProvider {
    /** The authority is the symbolic name for the provider class */
    public static final String AUTHORITY = "OBRETIA";
    /**
     * URI
     */

    /**
     * 获得排名数据的URI
     */
    public static final Uri CONTENT_URI_RANK = Uri.parse("content://"+ AUTHORITY+"/"+FileColumn.TABLE+"RANK");

    /**
     * 获得表单数据的URI
     */
    public static final Uri CONTENT_URI=Uri.parse("content://"+ AUTHORITY+"/"+FileColumn.TABLE);

    /**
     * 获得资源数据的URI
     */
    public static final Uri CONTENT_URI_RESOURCE=Uri.parse("content://"+ AUTHORITY+"/"+ResourceColumn.TABLE);


    /**
     * DATABASE
     */
    private DBHelper dbOpenHelper;

    /**
     * Match codes are 1 for the records table, 2 for ranking (same table) and 3 for resources. In
     * insert, query and delete, any unmatched URI falls through to the records table.
     */
    public static final UriMatcher uriMatcher=new UriMatcher(UriMatcher.NO_MATCH);
    static {
        uriMatcher.addURI(AUTHORITY, FileColumn.TABLE,1);
        uriMatcher.addURI(AUTHORITY, FileColumn.TABLE+"RANK",2);
        uriMatcher.addURI(AUTHORITY, ResourceColumn.TABLE,3);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is constructed here; the database file itself is created or upgraded on
        // the first getWritableDatabase call made by an operation.
        dbOpenHelper = new DBHelper(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        // 按URI选择表：资源的URI删资源，其余删记录
        String tablename = (uriMatcher.match(uri) == 3) ? ResourceColumn.TABLE : FileColumn.TABLE;
        int count = 0;
        db = dbOpenHelper.getWritableDatabase();
        try{
        count = db.delete(tablename, selection, selectionArgs);
        Log.i("info", "delete");}
        catch(Exception e){
        	e.printStackTrace();
        	 Log.e("error", "delete");
        }
        // Returns the number of deleted rows, or 0 if the delete threw; a null selection deletes
        // every row of the chosen table.
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db;
        long id=0;
        db = dbOpenHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 3:
                try{
            	id = db.insert(ResourceColumn.TABLE, null, values);}
                catch(Exception e){
                	e.printStackTrace();
                	 Log.e("error", "insert");
                }
            break;
            default:
                try{
            	id = db.insert(FileColumn.TABLE, null, values);}
                catch(Exception e){
                	e.printStackTrace();
                	 Log.e("error", "insert");
                }
            break;
        }
        // SQLiteDatabase.insert returns -1 on failure, and a caught exception leaves id at 0, so
        // both cases return null. On success the caller gets back the same URI it passed, not one
        // carrying the new row id.
        return (id > 0) ? uri : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection,String selection, String[] selectionArgs, String sortOrder) {
        Cursor cur;
        SQLiteDatabase db;
        String tablename;
        db = dbOpenHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            //用于得到资源库中的数据
            case 3:
                tablename=ResourceColumn.TABLE;
                // Resource queries ignore sortOrder, so rows come back in whatever order SQLite
                // scans them.
                cur = db.query(tablename, projection, selection, selectionArgs,null, null, null);
            break;
            case 2:
                tablename=FileColumn.TABLE;
                // This overload adds a limit argument, passed as null, so the RANK query returns
                // the same rows as code 1 with the caller's sort order.
                cur = db.query(tablename, projection, selection, selectionArgs,null, null, sortOrder,null);
            break;
            case 1:
                tablename=FileColumn.TABLE;
                cur = db.query(tablename, projection, selection, selectionArgs,null, null, sortOrder);
            break;
            default:
                tablename=FileColumn.TABLE;
                cur = db.query(tablename, projection, selection, selectionArgs,null, null, sortOrder);
            break;
        }
        return cur;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db;
        db = dbOpenHelper.getWritableDatabase();
        // Every update goes to the records table whatever the URI, and the call returns the count
        // of changed rows.
        return db.update(FileColumn.TABLE, values, selection, selectionArgs);
    }

}
