/*
 * Uploads a file or byte array through the Qiniu SDK. Each upload is keyed by its content Etag,
 * and progress and errors go to an UploadListener. The constructor picks an UploadManager setup,
 * then loadQiniuConfig reads the token and URL. setListener must be called before uploading,
 * because the error paths call listener directly. The package-visible fields cancelled,
 * tokenRetries, listener and uploadUrl are shared with helper classes such as
 * UploadProgressHandler.
 */
package com.quatevex.util;

import android.text.TextUtils;

import com.app.api.ApiClient;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;

public class QiniuUploader {

	private UploadManager uploadManager;
	private String uploadToken;
	/**
	 * One options object serves every upload; its progress and cancel handlers read this
	 * uploader's fields.
	 */
	private UploadOptions uploadOptions = new UploadOptions(null, null, false, new UploadProgressHandler(this), new UploadCancelSignal(this));
	boolean cancelled;
	// 本次上传因凭证被拒而重新获取凭证的次数
	int tokenRetries;
	UploadListener listener;
	String uploadUrl;

	/**
	 * Three setups are possible: chunked with a resume record, a fixed upload host over HTTP when
	 * readUploadHost is non-empty, or SDK defaults.
	 */
	public QiniuUploader(boolean chunkedUpload) {
		// 设置文件指定上传地址时不用默认区域
		String uploadHost = DeviceUtil.readUploadHost();
		if (chunkedUpload) {
			initUploadManager();
		} else if (!TextUtils.isEmpty(uploadHost)) {
			// 区域查询发往该地址，不上报上传统计
			com.qiniu.android.collect.Config.preQueryHost = uploadHost;
			com.qiniu.android.collect.Config.isUpload = false;
			uploadManager = new UploadManager(new Configuration.Builder().zone(new com.qiniu.android.common.FixedZone(new String[] { uploadHost })).useHttps(false).build());
		} else {
			uploadManager = new UploadManager();
		}
		loadQiniuConfig();
	}

	private void initUploadManager() {
		Configuration config;
		try {
			String recordPath=AppConfig.imageDir+File.separator+"QNupload";
			FileRecorder recorder = new FileRecorder(recordPath);
			// Uploads above 30720 bytes are split into 10240-byte chunks, with progress recorded
			// under the QNupload directory.
			config = new Configuration.Builder().putThreshhold(1024 * 30).chunkSize(1024*10).recorder(recorder).build();
			uploadManager = new UploadManager(config);
		} catch (IOException e) {
			AppLogger.error("uploadpic", "设置分片上传失败,应用默认设置");
			uploadManager = new UploadManager();
		}
	}

	final void retryUpload(int retryCount, UploadAttempt attempt) {
		
		// At 5 or more attempts it reports error -100 without asking for a token. Otherwise it
		// requests a new token, and TokenCallback receives the attempt and the count.
		if (retryCount >= 5) {
			listener.onError(this, -100);
		} else {
			ApiClient api = new ApiClient();
			api.setListener(new TokenCallback(this, attempt, retryCount));
			api.fetchUploadToken();
		}
	}

	final void loadQiniuConfig() {
		final PrefsHelper prefs = new PrefsHelper(null);
		uploadToken = prefs.getString("school_qiniu_token");
		uploadUrl = "http://" + prefs.getString("school_qiniu_url");
	}

	public void setListener(UploadListener listener) {
		this.listener = listener;
	}

	public void uploadFile(File file) {
		// Each new upload clears the cancel flag.
		cancelled = false;
		// A missing or zero-length file reports error 612 and starts no upload.
		if (file.exists() && file.length() != 0) {
			FileUploadAttempt attempt = new FileUploadAttempt(this, file.length(), file);
			try {
				// The key is the content hash, so identical bytes get the same key.
				String key = Etag.file(file);
				AppLogger.debug("uploadpic", "upload pic filename="+file.getName());
				uploadManager.put(file, key, uploadToken, attempt, uploadOptions);
			} catch (Exception e) {
				AppLogger.debug("uploadpic", "uploadpic exception");
			}
		} else {
			AppLogger.debug("uploadpic", "上传失败,图片不存在");
			listener.onError(this, 612);
		}
	}

	public void uploadFile(String path) {
		// Only this overload resets tokenRetries; a direct call with a File keeps the current
		// count.
		tokenRetries = 0;
		uploadFile(new File(path));
	}

	public void setCancelled(boolean cancel) {
		cancelled = cancel;
	}

	public void uploadBytes(byte [] bytes) {
		cancelled = false;
		// Null or empty data reports error 612 and starts no upload.
		if(bytes==null||bytes.length==0){
			listener.onError(this, 612);
		}
		else{
			BytesUploadAttempt attempt = new BytesUploadAttempt(this, bytes.length, bytes);
			try {
				String key = Etag.data(bytes);
				uploadManager.put(bytes, key, uploadToken, attempt, uploadOptions);
			} catch (Exception e) {
				AppLogger.debug("uploadpic", "uploadpic exception");
			}
		}
	}
}
