/*
 * Upload attempt for a file on disk: execute passes the stored file to the uploader's uploadFile,
 * and UploadAttempt handles the outcome.
 */
package com.quatevex.util;

import java.io.File;

class FileUploadAttempt extends UploadAttempt {
	private final File file;
	final QiniuUploader uploader;

	FileUploadAttempt(QiniuUploader task, long len, File file) {
		super(task, len);
		uploader = task;
		this.file = file;
	}

	@Override
	public void execute() {
		uploader.uploadFile(file);
	}
}
