/*
 * Applies download events on the looper of the thread that built the UpdateManager. Cases 0 to 3
 * match codeStart, codeProgress, codeFinish and codeFailed. DownloadTask sends them from its
 * worker thread, so all dialog and progress changes happen here.
 */
package com.ui.base.update;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpdateHandler extends Handler {
	final UpdateManager manager;

	UpdateHandler(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			manager.startDownload();
			break;
		case 1:
			// Reads manager.progress when the message is handled, so it may show a value newer
			// than the one current when the message was sent.
			manager.progressView.setProgress(manager.progress);
			break;
		case 2:
			if (manager.dialog != null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}
			if (manager.listener != null) {
				manager.listener.onDownloadFinished();
			}
			// Runs after the dialog is closed and the listener has been told that the download
			// finished.
			manager.installApk();
			break;
		case 3:
			if (manager.dialog != null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}
			if (manager.listener != null) {
				manager.listener.onDownloadFailed(manager.updateInfo);
			}
			Toast.makeText(manager.context, "新版本程序下载失败", Toast.LENGTH_SHORT)
					.show();
			break;
		default:
			break;
		}
	}
}
