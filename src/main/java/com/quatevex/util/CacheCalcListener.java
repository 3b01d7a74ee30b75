/*
 * Callbacks for a cache size scan: it started, the totals with their paths, or it is busy.
 */
package com.quatevex.util;

public interface CacheCalcListener {
	void onStart();

	void onResult(long imageBytes, String[] imagePaths, long videoBytes,
			String[] videoPaths);

	void onBusy();
}
