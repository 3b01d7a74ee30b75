/*
 * Handles the reply to an upload-token request for one upload attempt. On the success reply
 * (result 6015 with message "-30000"), it reloads the uploader's configuration and reruns the same
 * attempt. Otherwise it logs the failure, adding the alias when the payload is a TextEntry, and
 * asks the uploader to retry with the count raised by one.
 */
package com.quatevex.util;

import com.app.api.ResultCallback;
import com.quatevex.api.BaseRecord;
import com.quatevex.api.TextEntry;

class TokenCallback implements ResultCallback {
	final QiniuUploader task;
	private final UploadAttempt attempt;
	private final int retryCount;

	TokenCallback(QiniuUploader task, UploadAttempt attempt, int retryCount) {
		this.task = task;
		this.attempt = attempt;
		this.retryCount = retryCount;
	}

	@Override
	public void onResult(int result, String message, Object payload) {
		if (result == 6015 && message == "-30000") {
			AppLogger.debug("uploadpic", "获取上传凭证 -> 成功");
			task.loadQiniuConfig();
			attempt.execute();
			return;
		}
		if (payload != null && payload instanceof TextEntry) {
			AppLogger.debug("uploadpic", "获取上传凭证 -> 失败:" + ((BaseRecord) payload).getAlias());
		} else {
			AppLogger.debug("uploadpic", "获取上传凭证 -> 失败");
		}
		task.retryUpload(retryCount + 1, attempt);
	}
}
