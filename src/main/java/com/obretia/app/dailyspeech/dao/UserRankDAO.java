/*
 * Keeps each user's best recording per language and level in the records table, and reads them
 * back for listing and ranking. save first calls query to classify the new score. It then either
 * updates the existing row through update, which also deletes the old recording file found by
 * queryPath, or inserts a new row with a timestamp. queryAll and rank map cursor rows to Recoding
 * objects by column position; rank filters by language and level and sorts by score, highest
 * first.
 */
package com.obretia.app.dailyspeech.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.obretia.app.dailyspeech.model.Recoding;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserRankDAO {
    /**
     * 在数据库中插入或更新数据，用于录音保存成功后
     *
     * @param cr
     * @param name
     * @param path
     * @param score
     * @param language
     * @param level
     * @param result
     * @return
     */
    public boolean save(ContentResolver cr, String name, String path,
                        double score, int language, int level, String result) {
        // kind is 1 when one row exists with a lower score, 0 when one exists with an equal or
        // higher score, and 2 otherwise; only 0 makes save return false and change nothing.
        int kind = query(cr, name, language, level, score);

        if (kind == 1) {
            System.out.println("need update...........");
            update(cr, name, path, language, level, score);
            return true;
        } else if (kind == 2) {
            System.out.println("insert...........");

            ContentValues values = new ContentValues();
            Uri uri = DBProvider.CONTENT_URI;

            values.put(FileColumn.NAME, name);
            values.put(FileColumn.PATH, path);
            values.put(FileColumn.SCORE, score);
            values.put(FileColumn.LANGUAGE, language);
            values.put(FileColumn.LEVEL, level);

            // The pattern runs from year down to second with zero-padded fields, so the stored
            // text sorts in time order.
            SimpleDateFormat formatter = new SimpleDateFormat(
                    "yyyy-MM-dd-HH-mm-ss");

            Date curDate = new Date(System.currentTimeMillis());

            String time = formatter.format(curDate);

            values.put(FileColumn.TIME, time);
            values.put(FileColumn.RESULT, result);

            cr.insert(uri, values);

            return true;
        } else
            return false;
    }

    /**
     * 查询所有的数据
     *
     * @param cr
     * @return
     */
    public static List<Recoding> queryAll(ContentResolver cr) {

        List<Recoding> list = new ArrayList<Recoding>();
        list.clear();
        Uri uri = DBProvider.CONTENT_URI;
        // userId is not in the projection, so the indexes below are 0 name, 1 path, 2 score, 3
        // language, 4 level, 5 time, 6 result.
        String[] projection = {FileColumn.NAME, FileColumn.PATH,
                FileColumn.SCORE, FileColumn.LANGUAGE, FileColumn.LEVEL,
                FileColumn.TIME, FileColumn.RESULT};
        Cursor c = cr.query(uri, projection, null, null, null);
        Recoding re;

        if (c.moveToFirst()) {

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                re = new Recoding(c.getString(0), c.getString(1),
                        c.getDouble(2), c.getInt(3), c.getInt(4),
                        c.getString(5), c.getString(6));
                re.toString();
                System.out.println(re.toString());
                list.add(re);
            }
            c.close();

            return list;
        }
        c.close();
        return list;
    }

    /**
     * 获取该userName在对应语言对应等级下最高分的的是否已存在数据库中。
     *
     * @param cr
     * @param name
     * @param language
     * @param level
     * @param score
     * @return 0 不插入 1更新 2插入
     */
    public int query(ContentResolver cr, String name, int language, int level,
                     double score) {
        Uri uri = DBProvider.CONTENT_URI;
        String[] projection = {FileColumn.SCORE};
        String selection = FileColumn.NAME + "=?" + " and "
                + FileColumn.LANGUAGE + "=?" + " and " + FileColumn.LEVEL
                + "=?";
        String[] selectionArgs = {name, String.valueOf(language),
                String.valueOf(level)};
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        // Only exactly one matching row counts as existing; zero rows, or two or more, both return
        // 2 and lead save to insert another row. For example, a stored 80 and a new 85 give 1,
        // while a stored 80 and a new 80 give 0.
        int back = c.getCount();
        if (back == 1) {
            c.moveToFirst();
            double sc = c.getDouble(0);
            c.close();
            if (sc < score)
                return 1;
            else
                return 0;
        } else {
            c.close();
            return 2;
        }
    }

    /**
     * 查询该用户在该语言该等级中的路径
     *
     * @param cr
     * @param name
     * @param language
     * @param level
     * @return
     */
    public String queryPath(ContentResolver cr, String name, int language,
                            int level) {
        Uri uri = DBProvider.CONTENT_URI;
        String[] projection = {FileColumn.PATH};
        String selection = FileColumn.NAME + "=?" + " and "
                + FileColumn.LANGUAGE + "=?" + " and " + FileColumn.LEVEL
                + "=?";
        String[] selectionArgs = {name, String.valueOf(language),
                String.valueOf(level)};
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);

        // The path is returned only when exactly one row matches; no rows or several rows give
        // null.
        int back = c.getCount();
        if (back == 1) {
            c.moveToFirst();
            String sc = c.getString(0);
            c.close();
            return sc;
        }
        c.close();
        return null;
    }


    /**
     * 更新记录。注意：会把原文件删除。
     *
     * @param cr
     * @param name
     * @param path
     * @param language
     * @param level
     * @param score
     * @return
     */
    public int update(ContentResolver cr, String name, String path,
                      int language, int level, double score) {
        // The old file is deleted before the row changes. If queryPath returns null, the
        // concatenation yields DIRPATH followed by the text "null", and the delete targets that
        // name. File.delete returns false instead of throwing when the file is missing, and that
        // result is not checked.
        File file = new File(AppConstant.DIRPATH
                + queryPath(cr, name, language, level));
        file.delete();

        Uri uri = DBProvider.CONTENT_URI;

        ContentValues values = new ContentValues();
        // Only score, path and time are replaced; name, language, level and result keep their
        // stored values.
        values.put(FileColumn.SCORE, score);
        values.put(FileColumn.PATH, path);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        Date curDate = new Date(System.currentTimeMillis());
        String time = formatter.format(curDate);
        values.put(FileColumn.TIME, time);
        String selection = FileColumn.NAME + "=?" + " and "
                + FileColumn.LANGUAGE + "=?" + " and " + FileColumn.LEVEL
                + "=?";
        String[] selectionArgs = {name, String.valueOf(language),
                String.valueOf(level)};

        // Returns the number of rows changed, which is more than 1 if several rows share this
        // name, language and level.
        int count = cr.update(uri, values, selection, selectionArgs);
        return count;
    }

    /**
     * 启用uri方式查询
     *
     * @param cr
     * @param lan
     * @param lev
     * @return
     */
    public static List<Recoding> rank(ContentResolver cr, int lan, int lev) {

        List<Recoding> list = new ArrayList<Recoding>();
        list.clear();
        // The RANK URI reads the same records table; match code 2 only changes which query
        // overload the provider calls.
        Uri uri = DBProvider.CONTENT_URI_RANK;
        System.out.println("language:" + AppConstant.LANGUAGE + "...level:"
                + AppConstant.LEVEL);

        String[] projection = {FileColumn.NAME, FileColumn.PATH,
                FileColumn.SCORE, FileColumn.LANGUAGE, FileColumn.LEVEL,
                FileColumn.TIME, FileColumn.RESULT};
        String selection = FileColumn.LANGUAGE + "=? and " + FileColumn.LEVEL
                + "=?";

        String[] selectionArgs = {String.valueOf(lan), String.valueOf(lev)};
        // Rows are ordered by score descending, so index 0 of the returned list holds the highest
        // score; ties keep no defined order.
        Cursor c = cr.query(uri, projection, selection, selectionArgs,
                FileColumn.SCORE + " desc");
        Recoding re;

        if (c.moveToFirst()) {

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                re = new Recoding(c.getString(0), c.getString(1),
                        c.getDouble(2), c.getInt(3), c.getInt(4),
                        c.getString(5), c.getString(6));
                re.toString();
                System.out.println(re.toString());
                list.add(re);
            }
            c.close();
            return list;
        }
        // With no matching rows the list is returned empty, not null.
        c.close();
        return list;
    }

}
