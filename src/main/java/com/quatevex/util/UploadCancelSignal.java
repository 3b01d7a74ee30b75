/*
 * Lets the Qiniu SDK poll the uploader's cancelled flag, so it can stop an upload in progress.
 */
package com.quatevex.util;

import com.qiniu.android.storage.UpCancellationSignal;

class UploadCancelSignal implements UpCancellationSignal {
	final QiniuUploader task;

	UploadCancelSignal(QiniuUploader task) {
		this.task = task;
	}

	@Override
	public boolean isCancelled() {
		return task.cancelled;
	}
}
