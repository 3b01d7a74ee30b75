/*
 * Turns text into the lowercase hexadecimal digest of its UTF-8 bytes, MD5 for passwords and SHA-1
 * for file names, with both public methods going through one private helper.
 */
package com.quatevex.util;

import java.security.MessageDigest;
import java.util.Locale;

public class Crypto {

	// 密码加密: UTF-8 字节的 MD5, 小写十六进制
	public static String encrypt(String text) {
		return digest("MD5", text);
	}

	// 文件名: UTF-8 字节的 SHA-1, 小写十六进制
	public static String hash(String text) {
		return digest("SHA-1", text);
	}

	private static String digest(String algorithm, String text) {
		try {
			byte[] bytes = MessageDigest.getInstance(algorithm).digest(text.getBytes("UTF-8"));
			return HexUtil.bytesToHex(bytes, 0, bytes.length).toLowerCase(Locale.US);
		} catch (Exception e) {
			// Both an unknown algorithm and an unsupported charset come out as unchecked
			// exceptions, so callers need no try block.
			throw new RuntimeException(e);
		}
	}
}
