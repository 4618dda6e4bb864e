/*
 * Holds one phrase record built from a line split into fields, one getter per field. Fields that
 * the array is too short to supply stay null.
 */
package com.pelnoria.speakchinese;

public class Phrase {

	private String category;
	private String chinese;
	private String pinyin;
	private String audio;
	private String audioenglish;
	private String tips;
	private String english;


	/**
	 * Assigns by position: 0 category, 1 English, 2 pinyin, 3 Chinese, 4 audio name, 5 tips. A
	 * three-element array sets only category, English and pinyin.
	 */
	public Phrase(String[] phrase) {
		if (phrase.length > 0){
			category = phrase[0];
		}
		if (phrase.length > 1){
			english = phrase[1];
		}
		if (phrase.length > 2){
			pinyin = phrase[2];
		}
		if (phrase.length > 3){
			chinese = phrase[3];
		}
		if (phrase.length > 4){
			audio = phrase[4];
		}
		if (phrase.length > 5){
			tips = phrase[5];
		}
	}

	public String getCategory() {
		return category;
	}

	public String getEnglish() {
		return english;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getChinese() {
		return chinese;
	}

	public String getAudio() {
		return audio;
	}

	public String getTips() {
		return tips;
	}
	public String getAudioEnglish() {
		return audioenglish;
	}
}
