/*
 * Follow-up that clearCache attaches to a scan already running; when that scan ends, it starts a
 * CacheClearThread for the chosen type with the caller's listener.
 */
package com.quatevex.util;

class ClearCacheJob implements CacheTask {
	final CacheManager manager;
	private final int clearType;
	private final CacheClearListener listener;

	ClearCacheJob(CacheManager manager, int clearType,
			CacheClearListener listener) {
		this.manager = manager;
		this.clearType = clearType;
		this.listener = listener;
	}

	@Override
	public void execute() {
		new CacheClearThread(manager, clearType, listener).start();
	}
}
