/*
 * Callbacks from an upload: cancelled, success with the resource address, error code, progress,
 * and whether to abort before a retry.
 */
package com.quatevex.util;

public interface UploadListener {

	public abstract void onCancelled(QiniuUploader task);

	public abstract void onSuccess(QiniuUploader task, String resource);

	public abstract void onError(QiniuUploader task, int error);

	public abstract void onProgress(QiniuUploader task, double percent);

	public abstract boolean shouldAbort(QiniuUploader task);
}
