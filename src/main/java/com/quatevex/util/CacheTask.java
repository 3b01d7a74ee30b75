/*
 * Follow-up that CacheCalcThread runs once its scan has finished.
 */
package com.quatevex.util;

public interface CacheTask {
	public void execute();
}
