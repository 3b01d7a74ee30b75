/*
 * Result of a ConnectionManager pull: onSuccess, or onFailure with the code and the lastResult
 * record.
 */
package com.app.api;

public interface SyncCallback {
	void onSuccess();
	void onFailure(String errorCode, Object object);
}
