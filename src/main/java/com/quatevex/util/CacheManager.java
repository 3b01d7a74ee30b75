/*
 * Process-wide coordinator for measuring and clearing the image and video cache, running one
 * worker at a time as tracked by state. A measurement older than one minute is redone on a
 * CacheCalcThread, while a newer one is reported from the stored totals at once. Clearing always
 * scans again first and deletes through a follow-up task, so it works from fresh paths. Requests
 * that arrive during a scan attach to it, and requests during a clear get onBusy.
 */
package com.quatevex.util;

import java.util.ArrayList;

public class CacheManager {
	private static CacheManager instance = null;

	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	private CacheCalcThread worker;
	CacheState state = CacheState.FREE;
	long lastCalcTime = 0L;
	/**
	 * 60 * 1000 = 60,000 ms; a lastCalcTime of 0 always counts as stale.
	 */
	private final long cacheValidMillis = 60*1000L;

	long imageBytes = 0L;
	long videoBytes = 0L;

	ArrayList<String> imagePaths = new ArrayList<String>();
	ArrayList<String> videoPaths = new ArrayList<String>();

	private CacheManager() {
		reset();
	}

	/**
	 * Copies the lists into arrays, so the listener gets its own snapshot of the paths.
	 */
	final void notifyCalcResult(CacheCalcListener listener) {
		if (listener != null) {
			String[] imgPaths = new String[imagePaths.size()];
			for (int i = 0; i < imagePaths.size(); i++) {
				imgPaths[i] = imagePaths.get(i);
			}
			String[] videoPaths_ = new String[videoPaths.size()];
			for (int i = 0; i < videoPaths.size(); i++) {
				videoPaths_[i] = videoPaths.get(i);
			}
			listener.onResult(imageBytes, imgPaths, videoBytes, videoPaths_);
		}
	}

	final void reset() {
		imageBytes = 0L;
		videoBytes = 0L;
		imagePaths.clear();
		videoPaths.clear();
	}

	public void clearCache(int type, CacheClearListener listener) {
		// 103: 图片和视频, 101: 仅图片, 102: 仅视频
		if (type == 103
				|| type == 101
				|| type == 102) {
			if (listener != null) {
				listener.onStart();
			}
			// onStart has already fired here, even when the answer turns out to be onBusy.
			switch (state) {
			case FREE:
				worker = new CacheCalcThread(this, null);
				worker.setOnFinished(new ClearCacheTask(this, type, listener));
				worker.start();
				break;
			case CALCULATING:
				worker.setOnFinished(new ClearCacheJob(this, type, listener));
				break;
			case CLEARING:
				listener.onBusy();
				break;
			default:
				break;
			}
		}
	}

	public void calculateCache(CacheCalcListener listener) {
		switch (state) {
		case FREE:
			// For example, a scan that finished 30 s ago is reused, and one that finished 61 s ago
			// is redone.
			if(System.currentTimeMillis() - lastCalcTime > cacheValidMillis){
				worker = new CacheCalcThread(this, listener);
				worker.start();
			}else{
				notifyCalcResult(listener);
			}
			break;
		case CALCULATING:
			worker.setOnFinished(new CalculateTask(this, listener));
			break;
		case CLEARING:
			listener.onBusy();
			break;
		default:
			break;
		}
	}

}
