/*
 * Upload attempt for an in-memory byte array: execute hands the stored data to the uploader's
 * uploadBytes.
 */
package com.quatevex.util;

class BytesUploadAttempt extends UploadAttempt {
	final QiniuUploader uploader;
	private final byte[] data;

	BytesUploadAttempt(QiniuUploader task, long len, byte[] data) {
		super(task, len);
		uploader = task;
		this.data = data;
	}

	@Override
	public void execute() {
		uploader.uploadBytes(data);
	}
}
