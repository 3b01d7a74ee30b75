/*
 * Worker thread that deletes the files listed by the latest scan, images for type 101 or 103 and
 * videos for 102 or 103, then frees the manager and calls its listener on this thread.
 */
package com.quatevex.util;

import java.io.File;

class CacheClearThread extends Thread {
	final CacheManager manager;
	private int clearType;
	private CacheClearListener listener;

	public CacheClearThread(CacheManager manager, int clearType,
			CacheClearListener listener) {
		this.manager = manager;
		this.clearType = clearType;
		this.listener = listener;
	}

	@Override
	public void run() {
		manager.state = CacheState.CLEARING;
		if ((clearType == 103 || clearType == 101)) {
			if (manager.imagePaths != null) {
				for (String path : manager.imagePaths) {
					try {
						File file = new File(path);
						// A file that cannot be deleted is skipped without notice, and the path
						// lists are left as they were.
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		if ((clearType == 103 || clearType == 102)) {
			if (manager.videoPaths != null) {
				for (String path : manager.videoPaths) {
					try {
						File file = new File(path);
						file.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}
		}
		manager.state = CacheState.FREE;
		// 清理后下次需要重新计算
		manager.lastCalcTime = 0;
		
		if (listener != null) {
			listener.onFinished();
		}
	}
}
