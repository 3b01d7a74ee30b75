/*
 * Forwards upload progress to the uploader's listener, or, after cancellation, only logs the key
 * and percent.
 */
package com.quatevex.util;

import com.qiniu.android.storage.UpProgressHandler;

class UploadProgressHandler implements UpProgressHandler {

	final QiniuUploader uploader;

	UploadProgressHandler(QiniuUploader qiniuUploader) {
		super();
		uploader = qiniuUploader;
	}

	@Override
	public void progress(String key, double percent) {
		if (!uploader.cancelled) {
			uploader.listener.onProgress(uploader, percent);
		}
		else{
			AppLogger.debug("uploadpic", "取消上传，key="+key+",percent="+percent);
		}
	}

}
