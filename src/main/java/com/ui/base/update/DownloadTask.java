/*
 * Downloads the update package on a worker thread and resumes a partial file when it can. A record
 * in prefs holds three fields split by "C&5": length, Last-Modified and a done flag. The record is
 * set to flag 0 before the body is read and to flag 1 once every byte is written. Progress goes
 * into manager.progress, and the codeProgress, codeFinish and codeFailed messages go to the
 * manager's handler, which applies them on its own thread.
 */
package com.ui.base.update;

import android.text.TextUtils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

class DownloadTask implements Runnable {
	final UpdateManager manager;

	DownloadTask(UpdateManager manager) {
		this.manager = manager;
	}

	public void run() {
		try {
			String fileTag = "";
			int fileFlag = -1;
			String store = manager.prefs.getString(manager.prefsKey);
			if (!TextUtils.isEmpty(store)) {
				String strs[] = store.split("C&5");
				// If parseInt fails, fileTag stays set while fileFlag remains -1, so the record
				// counts as not done.
				if (strs.length >= 3) {
					try {
						fileTag = strs[1];
						fileFlag = Integer.parseInt(strs[2]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					fileTag = "";
					fileFlag = -1;
				}
			}

			// Without a saved tag the existing bytes cannot be matched to a server version, so the
			// old file is removed and the download starts from zero.
			if (TextUtils.isEmpty(fileTag)) {// 没有保存的下载信息时删除旧的apk
				new File(manager.apkPath).delete();
			}

			File dir = new File(manager.saveDir);
			File temp = new File(manager.tempPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}

			// "rw" creates the file if it is missing and keeps any existing bytes, so its length
			// is the resume offset.
			RandomAccessFile outputFile = new RandomAccessFile(manager.apkPath,
					"rw");
			int writedLength = 0;// 写入字节数
			try {
				writedLength = (int) outputFile.length();
			} catch (Exception ex) {
			}

			URL url = new URL(manager.updateInfo.getDetail());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			// If-Range carries the saved Last-Modified value, so the server returns 206 with the
			// remaining bytes only when the file is unchanged and 200 with the whole file
			// otherwise.
			if ((writedLength > 0) && !TextUtils.isEmpty(fileTag)) {
				conn.setRequestProperty("Range", "bytes=" + writedLength + "-");// 续传
				conn.setRequestProperty("If-Range", fileTag);// 文件有变化时服务器返回完整文件而不是206
			}
			conn.setConnectTimeout(120 * 1000);
			conn.setReadTimeout(120 * 1000);
			conn.connect();

			int responseCode = conn.getResponseCode();
			String lastModified = conn.getHeaderField("Last-Modified");
			int loadedLength = conn.getContentLength();
			// The saved record says done, the file is at least as long as the server reports and
			// the date matches, so no body is read; the 250 ms sleep spaces the progress message
			// and the finish message apart.
			if ((fileFlag == 1) && !TextUtils.isEmpty(fileTag)
					&& (writedLength >= loadedLength)
					&& fileTag.equals(lastModified)) {
				manager.progress = 100;
				manager.handler.sendEmptyMessage(manager.codeProgress);
				java.lang.Thread.sleep(250);
				manager.handler.sendEmptyMessage(manager.codeFinish);
				conn.disconnect();
				outputFile.close();
				return;
			}
			// Flag 0 is written before any bytes arrive, so an interrupted download is never later
			// taken as complete.
			manager.prefs.setString(manager.prefsKey, loadedLength
					+ "C&5" + lastModified + "C&5" + "0");// 更新进度信息
			if ((responseCode == 200) || (responseCode == 206)) {
				InputStream input = conn.getInputStream();
				if (responseCode == 206) {
					try {
						outputFile.seek(writedLength);// 移动文件指针至文件末尾，实现文件追加续传
						// For a 206 response the content length covers only the remaining bytes;
						// 3,000,000 already on disk plus 2,000,000 sent gives 5,000,000 in total,
						// and progress starts at 60.
						loadedLength += writedLength;
						manager.progress = (int) (((float) writedLength)
								/ loadedLength * 100);
						manager.handler.sendEmptyMessage(manager.codeProgress);
					} catch (Exception ex) {
						writedLength = 0;
						ex.printStackTrace();
					}
				} else {
					// A full answer replaces the old file, so its trailing bytes are dropped.
					writedLength = 0;
					outputFile.setLength(0);
				}

				byte[] buffer = new byte[1024];
				int readLength = 0;
				while (true) {
					readLength = input.read(buffer);
					// A progress message is sent after every read, including the final empty one.
					manager.handler.sendEmptyMessage(manager.codeProgress);
					// The loop ends here only when a read returns nothing and the byte count has
					// reached the total; only then is flag 1 saved and the finish message sent.
					if ((readLength <= 0) && (writedLength >= loadedLength)) {// 数据加载完毕
						manager.prefs.setString(manager.prefsKey,
								writedLength + "C&5" + lastModified
										+ "C&5" + "1");// 更新进度信息
						manager.handler.sendEmptyMessage(manager.codeFinish);
						break;
					}

					writedLength += readLength;
					manager.progress = (int) (((float) writedLength)
							/ loadedLength * 100);
					outputFile.write(buffer, 0, readLength);
					// Checked after each 1024-byte write; the partial file and its flag-0 record
					// stay on disk, so the next run resumes from them.
					if (manager.cancelled) {
						break;
					}
				}
				outputFile.close();
				input.close();
			} else {
				outputFile.close();
				conn.disconnect();
				// For any status other than 200 or 206, a record already marked done counts as
				// finished; otherwise the download fails and the file at tempPath is deleted.
				if (fileFlag == 1) {
					manager.progress = 100;
					manager.handler.sendEmptyMessage(manager.codeProgress);
					java.lang.Thread.sleep(250);
					manager.handler.sendEmptyMessage(manager.codeFinish);
				} else {
					manager.handler.sendEmptyMessage(manager.codeFailed);
					temp.delete();
				}
			}
		} catch (Exception e) {
			// Any exception, including timeouts after 120 s, ends in the failure message.
			e.printStackTrace();
			manager.handler.sendEmptyMessage(manager.codeFailed);
		}
	}
}
