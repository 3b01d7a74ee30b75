/*
 * Worker thread that walks the image directory, adds each file's size and path to CacheManager's
 * shared totals, and reports them. run resets the totals, marks the manager as calculating, scans,
 * notifies its listener, marks the manager free, stamps the scan time, and then runs any follow-up
 * task set through setOnFinished.
 */
package com.quatevex.util;

import java.io.File;

class CacheCalcThread extends Thread {
	final CacheManager manager;
	private CacheCalcListener listener;
	private CacheTask onFinished;

	public CacheCalcThread(CacheManager manager, CacheCalcListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	/**
	 * Recurses through directories; a directory whose path contains "ideo" counts its files as
	 * video, and because child paths contain the parent path, everything below it stays video.
	 */
	private void scanFiles(File file, boolean isImage) {
		if (file.isFile()) {
			if (isImage) {
				manager.imageBytes += file.length();
				manager.imagePaths.add(file.getAbsolutePath());
			} else {
				manager.videoBytes += file.length();
				manager.videoPaths.add(file.getAbsolutePath());
			}
		} else {
			if (file.isDirectory() && file.getAbsolutePath().contains("ideo")) {
				File[] files = file.listFiles();
				for (int step = 0; step < files.length; step++) {
					scanFiles(files[step], false);
				}
			} else {
				File[] files = file.listFiles();
				for (int step = 0; step < files.length; step++) {
					scanFiles(files[step], true);
				}
			}
		}
	}

	public void setOnFinished(CacheTask onFinished) {
		this.onFinished = onFinished;
	}

	@Override
	public void run() {
		manager.reset();
		manager.state = CacheState.CALCULATING;
		if (listener != null) {
			listener.onStart();
		}
		try {
			File imageFile = new File(AppConfig.imageDir);
			// A missing directory has no file list, so the scan throws, the exception is caught
			// and the totals stay at zero.
			scanFiles(imageFile, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		manager.notifyCalcResult(listener);
		manager.state = CacheState.FREE;
		manager.lastCalcTime = System.currentTimeMillis();
		// The follow-up is read after the state returns to FREE, so one attached during the scan
		// still runs; only the last one attached is kept.
		if (onFinished != null) {
			onFinished.execute();
		}
	}
}
