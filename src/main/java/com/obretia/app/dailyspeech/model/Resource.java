/*
 * Carries one sentence resource, set once through the constructor and read back by getters:
 * numeric id, language and level codes, the sentence text, an audio reference and a translation.
 * ResourceContentHandler fills it, leaving missing numbers 0 and missing strings null.
 */
package com.obretia.app.dailyspeech.model;

/**
 * 资源（句子）实体，对应Resource_Table的一行
 */
public class Resource {
	private int resourceId;
	private int language;
	private int level;
	private String content;
	private String audio;
	private String translation;

	public Resource(int resourceId, int language, int level, String content,
			String audio, String translation) {
		this.resourceId = resourceId;
		this.language = language;
		this.level = level;
		this.content = content;
		this.audio = audio;
		this.translation = translation;
	}

	public int getResourceId() {
		return resourceId;
	}

	public int getLanguage() {
		return language;
	}

	public int getLevel() {
		return level;
	}

	public String getContent() {
		return content;
	}

	public String getAudio() {
		return audio;
	}

	public String getTranslation() {
		return translation;
	}
}
