/*
 * Loads, checks and reads practice resources through the provider's resource URI. When the shared
 * AppConstant.IFXML flag is 0, update seeds the table from a list of Resource objects and skips
 * any whose content is already stored; otherwise it only records whether the table holds rows. The
 * query methods look up content lists by language and level, a resourceId by its content, and
 * audio or translation by resourceId, closing each cursor before returning.
 */
package com.obretia.app.dailyspeech.dao;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obretia.app.dailyspeech.model.Resource;
import com.obretia.app.dailyspeech.util.AppConstant;

import java.util.Iterator;
import java.util.List;

public class ResourceDAO {

    /**
     * When IFXML is 0, each item costs one lookup plus at most one insert. Otherwise nothing is
     * written, and IFXML becomes 1 if the table has at least one row and 2 if it is empty. For
     * example, with IFXML at 1 and 40 stored rows the flag stays 1, and with an empty table it
     * becomes 2.
     */
    public void update(List<Resource> infos, ContentResolver cr) {
        if (AppConstant.IFXML == 0) {

            // 获得资源数据的URI
            Uri uri = DBProvider.CONTENT_URI_RESOURCE;
            Iterator<Resource> it = infos.iterator();

            // 将xml中的数据遍历在数据库中对应的插入
            while (it.hasNext()) {
                Resource info = it.next();
                ContentValues values = new ContentValues();
                // 问题：内容应该是唯一的，如果有重复的就不插入了！！！---解决办法判断content是否在数据中存在
                String content = info.getContent();
                if (!queryForContent(cr, content)) {
                    values.put(ResourceColumn.RESOURCEID,
                            info.getResourceId());
                    values.put(ResourceColumn.LANGUAGE, info.getLanguage());
                    values.put(ResourceColumn.LEVEL, info.getLevel());
                    values.put(ResourceColumn.CONTENT, content);
                    values.put(ResourceColumn.AUDIO, info.getAudio());
                    values.put(ResourceColumn.TRANSLATION,
                            info.getTranslation());
                    cr.insert(uri, values);
                }
            }
            // The count is only logged here; the return value is not used.
            queryAll(cr);
        } else {
            if (queryAll(cr) > 0) {
                AppConstant.IFXML = 1;
            } else
                AppConstant.IFXML = 2;
        }
    }

    public void deleteAll(ContentResolver cr) {
        System.out.println("deleteAll...删除所有数据库内容");
        // CONTENT_URI matches code 1, so this empties the recordings table, not the resource
        // table.
        Uri uri = DBProvider.CONTENT_URI;
        cr.delete(uri, null, null);
    }

    public int queryAll(ContentResolver cr) {
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        Cursor c = cr.query(uri, null, null, null, null);
        Resource re;
        if (c.moveToFirst()) {

            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                // Columns are read by position, relying on the CREATE order resourceId, language,
                // level, content, audio, translation, because a null projection returns all
                // columns. The built objects are not kept; the loop only walks the rows.
                re = new Resource(c.getInt(0), c.getInt(1), c.getInt(2),
                        c.getString(3), c.getString(4), c.getString(5));
                re.toString();
            }
        }
        // 要返回的是所有条目的数目
        int back = c.getCount();
        c.close();
        System.out.println("queryAll被执行。数据可中共有资源:" + back + "条");
        return back;
    }

    public String[] queryForList(Context co, int language, int level) {
        ContentResolver cr = co.getContentResolver();
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        String[] projection = { ResourceColumn.CONTENT };
        String selection = ResourceColumn.LANGUAGE + "=? and "
                + ResourceColumn.LEVEL + "=?";
        String[] selectionArgs = { String.valueOf(language),
                String.valueOf(level) };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        // The array is sized from the cursor count, so no matches give an empty array rather than
        // null.
        String result[] = new String[c.getCount()];
        if (c.moveToFirst()) {
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                result[i] = c.getString(0);
            }
        }
        c.close();
        System.out.println("queryForList被执行，返回语言为：" + language + "，等级为："
                + level + "的列表。数量：" + result.length);
        return result;
    }

    /**
     * Returns the resourceId of the first row matching the language, level and exact content, or
     * -1 when none match; if several rows match, whichever row the cursor returns first wins.
     */
    public int queryForId(Context co, int language, int level, String content) {
        ContentResolver cr = co.getContentResolver();
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        String[] projection = { ResourceColumn.RESOURCEID };
        String selection = ResourceColumn.LANGUAGE + "=? and "
                + ResourceColumn.LEVEL + "=? and " + ResourceColumn.CONTENT
                + "=?";
        String[] selectionArgs = { String.valueOf(language),
                String.valueOf(level), content };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        if (c == null) {
            System.out.println("queryForId被执行，返回-1");
            return -1;
        }
        if (c.moveToFirst()) {
            c.moveToPosition(0);
            int result = c.getInt(0);
            c.close();
            System.out.println("queryForId被执行，返回resourceId：" + result);
            return result;
        } else {
            c.close();
            System.out.println("queryForId被执行，为找到结果，返回-1");
            return -1;
        }

    }

    /**
     * Returns true when at least one resource row has this resourceId; a count of 2 or more still
     * gives true.
     */
    public boolean queryForId(ContentResolver cr, int resourceId) {
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        boolean isExist = false;
        String[] projection = { ResourceColumn.RESOURCEID };
        String selection = ResourceColumn.RESOURCEID + "=?";
        String[] selectionArgs = { String.valueOf(resourceId) };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        if (c.getCount() != 0)
            isExist = true;
        c.close();
        return isExist;
    }

    public boolean queryForContent(ContentResolver cr, String content) {
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        boolean isExist = false;
        String[] projection = { ResourceColumn.CONTENT };
        String selection = ResourceColumn.CONTENT + "=?";
        // String.valueOf on a null content yields the text "null", so a null argument matches only
        // rows whose content is that literal string.
        String[] selectionArgs = { String.valueOf(content) };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        if (c.getCount() != 0)
            isExist = true;
        c.close();
        return isExist;
    }

    /**
     * Returns the audio column of the first row with this resourceId, or null when no row matches
     * or the stored value is SQL NULL.
     */
    public String queryForAudio(Context co, int resourceId) {
        ContentResolver cr = co.getContentResolver();
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        String[] projection = { ResourceColumn.AUDIO };
        String selection = ResourceColumn.RESOURCEID + "=?";
        String[] selectionArgs = { String.valueOf(resourceId) };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        if (c == null) {
            System.out.println("queryForAudio被执行，返回null");
            return null;
        }
        if (c.moveToFirst()) {
            c.moveToPosition(0);
            String result = c.getString(0);
            c.close();
            System.out.println("queryForAudio被执行，返回读音链接：" + result);
            return result;
        } else {
            c.close();
            System.out.println("queryForAudio被执行，返回null");
            return null;
        }
    }

    /**
     * Same lookup as queryForAudio but on the translation column, with the same null results.
     */
    public String queryForTranslation(Context co, int resourceId) {
        ContentResolver cr = co.getContentResolver();
        Uri uri = DBProvider.CONTENT_URI_RESOURCE;
        String[] projection = { ResourceColumn.TRANSLATION };
        String selection = ResourceColumn.RESOURCEID + "=?";
        String[] selectionArgs = { String.valueOf(resourceId) };
        Cursor c = cr.query(uri, projection, selection, selectionArgs, null);
        if (c == null) {
            System.out.println("queryForTranslation被执行，返回null");
            return null;
        }
        if (c.moveToFirst()) {
            c.moveToPosition(0);
            String result = c.getString(0);
            c.close();
            System.out.println("queryForTranslation被执行，返回译文：" + result);
            return result;
        } else {
            c.close();
            System.out.println("queryForTranslation被执行，返回null");
            return null;

        }

    }

}
