/*
 * Names the records table and its columns; ID is the autoincrement integer key, and the others
 * match the types in DBHelper's CREATE statement.
 */
package com.obretia.app.dailyspeech.dao;

public class FileColumn {
	public static final String TABLE = "File_Table";
	public static final String ID = "userId";
	public static final String NAME = "userName";
	public static final String PATH = "path";
	public static final String SCORE = "score";
	public static final String LANGUAGE ="language";
	public static final String LEVEL ="level";
	public static final String TIME = "time";
	public static final String RESULT = "result";
}
