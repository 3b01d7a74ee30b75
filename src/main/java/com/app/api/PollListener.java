/*
 * Callbacks from RequestDispatcher: ready after a reload, a session failure, and the GPS interval
 * in milliseconds.
 */
package com.app.api;

public interface PollListener {
	void onReady();

	void onFailure(String errorCode, Object object);

	void onIntervalChanged(int interval);
}
