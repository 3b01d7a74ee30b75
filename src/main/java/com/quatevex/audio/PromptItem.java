/*
 * Immutable prompt value: its owner, an int type, the key that names its clip file, and the text
 * to speak.
 */
package com.quatevex.audio;

/**
 * 一条语音提示：key 是语音文件名，text 是朗读的文字
 */
public class PromptItem {
	final AudioPromptManager owner;
	final int type;
	final String key;
	final String text;

	public PromptItem(AudioPromptManager owner, int type, String key, String text) {
		this.owner = owner;
		this.type = type;
		this.key = key;
		this.text = text;
	}
}
