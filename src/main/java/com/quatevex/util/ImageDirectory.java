/*
 * Returns the absolute path of AppConfig's image directory, first creating it and its parents when
 * it is missing.
 */
package com.quatevex.util;

import java.io.File;

public class ImageDirectory {

	public static String getImageDirPath() {
		File dir = new File(AppConfig.imageDir);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath();
	}
}
