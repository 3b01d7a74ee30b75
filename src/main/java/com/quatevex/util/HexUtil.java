/*
 * Static byte helpers: hex text to bytes and back, reading an integer from a byte range in either
 * byte order, and JPEG-encoding a bitmap.
 */
package com.quatevex.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class HexUtil {
	// 十六进制字符转换为byte类型数据
	private static byte hexCharToByte(char hex) {
		// Only uppercase hex digits are found; any other character, lowercase included, gives -1.
		return (byte) ("0123456789ABCDEF".indexOf(hex));
	}

	public static long bytesToLong(byte[] buffer, int offset, int length,
			Boolean isLittleEndian) {
		// Returns -1 for a null buffer or for a range that runs past its end.
		if (buffer == null || buffer.length < offset + length) {
			return -1;
		}
		long result = 0L;
		// Each byte is made unsigned, then shifted by its distance from offset; in big-endian mode
		// the index is mirrored within the range. For example, bytes {0x01, 0x02} at offset 0 with
		// length 2 give 0x0201 = 513 little-endian and 0x0102 = 258 big-endian.
		for (int i = offset + length - 1; i >= offset; i--) {
			long digit = isLittleEndian ? buffer[i] < 0 ? 256 + buffer[i]
					: buffer[i] : buffer[offset * 2 - 1 + length - i] < 0 ? 256
					+ buffer[offset * 2 - 1 + length - i]
					: buffer[offset * 2 - 1 + length - i];
			result += digit << (i - offset) * 8;
		}
		return result;
	}

	// byte[]转Hex
	@SuppressLint("DefaultLocale") public static String bytesToHex(byte[] buffer, int offset, int length) {
		if (length <= 0 || offset < 0 || buffer == null
				|| buffer.length < offset + length) {
			return "";
		}

		StringBuffer strBuff = new StringBuffer(length * 2);
		for (int step = offset; step < offset + length; step++) {
			// Masking with 0xff makes the byte unsigned, and single digits get a leading zero, so
			// 0x0A becomes "0A" and -1 becomes "FF".
			String value = Integer.toHexString(buffer[step] & 0xff);
			if (value.length() < 2)
				strBuff.append(0);
			strBuff.append(value.toUpperCase());
		}
		return strBuff.toString();
	}

	// 将bitmap转换为字节数组
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 asks the JPEG encoder for the highest quality, and the whole compressed
		// image is returned.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	// 由16进制字符串转换为字节数组
	public static byte[] hexToBytes(String hex) {
		int k = 0;
		// Two characters make one byte and an odd last character is ignored; for example, "1F"
		// gives (1 << 4) | 15 = 31.
		byte[] result = new byte[hex.length() / 2];
		char[] hexs = hex.toCharArray();

		for (int step = 0; step < result.length; step++) {
			k = hexCharToByte(hexs[step * 2]) << 4;
			result[step] = (byte) (k | hexCharToByte((hexs[step * 2 + 1])));
		}
		return result;
	}

}
