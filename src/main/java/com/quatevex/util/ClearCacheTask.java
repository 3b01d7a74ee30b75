/*
 * Follow-up that clearCache attaches to the scan it starts itself; when that scan ends, it
 * launches a CacheClearThread for the chosen type and listener.
 */
package com.quatevex.util;

class ClearCacheTask implements CacheTask {
	final CacheManager manager;
	private final int clearType;
	private final CacheClearListener listener;

	ClearCacheTask(CacheManager manager, int clearType,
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
