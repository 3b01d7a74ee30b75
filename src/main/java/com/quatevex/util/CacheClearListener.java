/*
 * Callbacks for a cache clear: it started, it finished, or it is busy.
 */
package com.quatevex.util;

public interface CacheClearListener {
	void onStart();

	void onFinished();

	void onBusy();
}
