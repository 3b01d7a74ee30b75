/*
 * Base for one upload try that the Qiniu SDK calls back when it ends; subclasses define what
 * execute sends. complete reports the outcome to the uploader's listener as cancelled, success
 * with the uploaded address, a retry, or an error code.
 */
package com.quatevex.util;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

abstract class UploadAttempt implements UpCompletionHandler {
	final QiniuUploader task;
	private long sizeBytes;

	public UploadAttempt(QiniuUploader task, long sizeBytes) {
		super();
		this.task = task;
		this.sizeBytes = sizeBytes;
	}

	public abstract void execute();

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		AppLogger.debug("uploadpic", "complete upload statusCode="
				+ info.statusCode);
		// Cancellation takes precedence over any status the SDK reports.
		if (task.cancelled) {
			task.listener.onCancelled(task);
		} else if (info.isOK()
				|| 614 == info.statusCode) {
			String hash = response.optString("hash", "");
			// The address is uploadUrl, a slash and the returned hash, ending in a bare slash when
			// the response has no hash.
			String uploadedKey = task.uploadUrl + "/" + hash;
			task.listener.onSuccess(task, uploadedKey);
			if (614 != info.statusCode) {
				TrafficRecorder.getInstance().recordTraffic(sizeBytes);
			}
		} else {
			// 以下状态码从头重新上传, 除非监听器要求中止
			if (401 == info.statusCode
					|| -5 == info.statusCode
					|| -4 == info.statusCode) {
				// A retry is requested only if the listener does not abort; the post-increment
				// passes the current tokenRetries value and then raises it.
				if (!task.listener.shouldAbort(task)) {
					// Passes the count of this upload's refused tokens, so it stops after five.
					task.retryUpload(task.tokenRetries++, this);
				}
			} else {
				task.listener.onError(task, info.statusCode);
			}
		}
	}
}
