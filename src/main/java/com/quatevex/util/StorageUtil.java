/*
 * Checks whether external storage is mounted and how many whole megabytes are free on it.
 */
package com.quatevex.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtil {

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	public static int getAvailableSdCardMb() {
		int availableSdCard;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File path = Environment.getExternalStorageDirectory();
			StatFs statFs = new StatFs(path.getPath());
			long blockSize;

			blockSize = statFs.getBlockSize();
			long blockCount = statFs.getAvailableBlocks();
			// The product is computed in long before dividing by 1048576. For example, 1000 blocks
			// of 4096 bytes give 4096000 / 1048576 = 3 after integer division; unmounted storage
			// gives 0.
			availableSdCard = (int) (blockCount * blockSize / (1024 * 1024));
		} else {
			availableSdCard = 0;
		}
		return availableSdCard;
	}
}
