/*
 * Attached by calculateCache while a scan is running, so the waiting listener gets that scan's
 * totals when the scan ends.
 */
package com.quatevex.util;

class CalculateTask implements CacheTask {
	final CacheManager manager;
	private final CacheCalcListener listener;

	CalculateTask(CacheManager manager, CacheCalcListener listener) {
		this.manager = manager;
		this.listener = listener;
	}

	@Override
	public void execute() {
		manager.notifyCalcResult(listener);
	}
}
