/*
 * Holds one ranking row: the user name, the recording's file path, score, language and level
 * codes, a time string and a result string, of which only name and path can be read back.
 */
package com.obretia.app.dailyspeech.model;

/**
 * 录音排名实体，对应File_Table的一行
 */
public class Recoding {
	private String userName;
	private String path;
	private double score;
	private int language;
	private int level;
	private String time;
	private String result;

	public Recoding(String userName, String path, double score, int language,
			int level, String time, String result) {
		this.userName = userName;
		this.path = path;
		this.score = score;
		this.language = language;
		this.level = level;
		this.time = time;
		this.result = result;
	}

	public String getUserName() {
		return userName;
	}

	public String getPath() {
		return path;
	}
}
