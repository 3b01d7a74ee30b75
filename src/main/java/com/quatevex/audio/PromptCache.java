/*
 * Reads and writes one small UTF-8 file per entry, holding a clip path and the spoken text joined
 * by SEPARATOR; encode overwrites the whole file, and decode returns its whole content.
 */
package com.quatevex.audio;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 孩子语音的缓存项：每个孩子一个小文件，内容是 "<语音文件路径>M&A&R&K<朗读文字>"
 */
class PromptCache {
	static final String SEPARATOR = "M&A&R&K";

	void encode(String entryPath, String clipPath, String text) {
		try {
			FileOutputStream out = new FileOutputStream(entryPath);
			out.write((clipPath + SEPARATOR + text).getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the stored entry, or "" when there is none.
	 */
	String decode(String entryPath) {
		try {
			File file = new File(entryPath);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			int count = in.read(data);
			in.close();
			// Math.max keeps the length at 0 if read reports -1 at end of stream, so an empty file
			// decodes to an empty string.
			return new String(data, 0, Math.max(count, 0), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
