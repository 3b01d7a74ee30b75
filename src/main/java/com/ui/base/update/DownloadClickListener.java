/*
 * The upgrade button's action. If external storage is mounted, it fills in the manager's paths,
 * starts the download thread and switches the dialog to progress mode. If storage is not mounted,
 * it closes the dialog, reports a cancel and shows a toast.
 */
package com.ui.base.update;

import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.Toast;

import com.quatevex.util.Crypto;

class DownloadClickListener implements View.OnClickListener {
	final UpdateManager manager;
	private final ScrollView scrollView;
	private final Button downloadButton;
	private final Button cancelButton;
	private final Button laterButton;

	DownloadClickListener(UpdateManager manager, ScrollView scrollView,
			Button downloadButton, Button cancelButton, Button laterButton) {
		this.manager = manager;
		this.scrollView = scrollView;
		this.downloadButton = downloadButton;
		this.cancelButton = cancelButton;
		this.laterButton = laterButton;
	}

	@Override
	public void onClick(View v) {
		String status = Environment.getExternalStorageState();
		if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断SD卡是否存在
			// These paths must be set before startDownload, because DownloadTask reads saveDir,
			// apkPath and tempPath as soon as it runs.
			manager.saveDir = Environment.getExternalStorageDirectory()
					.toString() + "/updateapp/";
			manager.apkPath = manager.saveDir
					+ "com_sample_app.apk";
			// Named from Crypto.hash of the detail value, the same value DownloadTask opens as its
			// URL.
			manager.tempPath = manager.saveDir
					+ Crypto.hash(manager.updateInfo.getDetail());
			manager.startDownload();

			// The note and the first two buttons are hidden; only the later button remains, and
			// pressing it sets cancelled, which ends the download loop.
			scrollView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.GONE);
			laterButton.setVisibility(View.VISIBLE);

			manager.progressView.setVisibility(View.VISIBLE);// 显示进度框
		} else {
			// No download was started on this path, so only the dialog and the listener are dealt
			// with and cancelled is left as it is.
			if (manager.dialog != null) {
				manager.dialog.dismiss();
				manager.dialog = null;
			}
			if (manager.listener != null) {
				manager.listener.onUpdateCancelled(manager.updateInfo);
			}
			Toast.makeText(manager.context, "您的手机SD卡不可用,无法更新版本",
					Toast.LENGTH_SHORT).show();
		}
	}
}
