/*
 * Names the resource table and its six columns, in the same order that DBHelper creates them and
 * ResourceDAO reads them by index.
 */
package com.obretia.app.dailyspeech.dao;

public class ResourceColumn {
	public static final String TABLE = "Resource_Table";
	public static final String RESOURCEID = "resourceId";
	public static final String LANGUAGE ="language";
	public static final String LEVEL ="level";
	public static final String CONTENT = "content";
	public static final String AUDIO = "audio";
	public static final String TRANSLATION = "translation";
}
