/*
 * Runs the in-app update flow. checkUpdate compares the Detail's dotted version label with the
 * installed version name, stores the result under "new_version" and shows the dialog when the
 * label is newer. The dialog's buttons are separate listener classes that read and write this
 * class's package fields. The download button leads to startDownload and a DownloadTask on a new
 * thread. Progress, finish and failure come back through the handler, and a finish triggers
 * installApk.
 */
package com.ui.base.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quatevex.api.Detail;
import com.quatevex.util.DeviceUtil;
import com.quatevex.util.PrefsHelper;
import com.ui.base.CircleProgress;

import java.io.File;
import com.quatevex.bussystem.R;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class UpdateManager {
	UpdateListener listener;
	Context context;
	PrefsHelper prefs;// 保持状态的小容量文件
	// The key for the resume record "length C&5 Last-Modified C&5 flag" that DownloadTask reads
	// and writes.
	final String prefsKey = "ztjs_p_mau_apkinfo";// 保存下载信息的键

	Detail updateInfo;
	String saveDir;
	String apkPath;
	String tempPath;

	Dialog dialog;
	CircleProgress progressView;
	Handler handler;
	int progress;
	// Set to true by the cancel and later buttons; DownloadTask checks it after each write.
	boolean cancelled = false;

	private Runnable downloadTask;
	private Thread downloadThread;

	// Message codes that UpdateHandler switches on as 0 to 3.
	private final int codeStart = 0;
	final int codeProgress = 1;
	final int codeFinish = 2;
	final int codeFailed = 3;

	public UpdateManager(Context context) {
		// new Handler() binds to the calling thread's Looper, so the manager must be built on a
		// thread that has one.
		this.handler = new UpdateHandler(this);
		this.downloadTask = new DownloadTask(this);

		this.context = context;
		this.prefs = new PrefsHelper(context);
	}

	// Needs updateInfo, which checkUpdate sets before calling this.
	private void showDialog() {
		View view = LayoutInflater.from(context).inflate(R.layout.update_dialog,
				null);
		progressView = (CircleProgress) view.findViewById(R.id.progress);
		progressView.setProgress(0);
		TextView note = (TextView) view.findViewById(R.id.note);
		note.setText(updateInfo.getNote());

		Button upgrade = (Button) view.findViewById(R.id.dialog_ok_button);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel_button);
		Button later = (Button) view.findViewById(R.id.dialog_later_button);
		ScrollView logScrollView = (ScrollView) view.findViewById(R.id.quote);

		// 级别为1时隐藏取消按钮
		if (updateInfo.getLevel() == 1) {
			cancel.setVisibility(View.GONE);
		}

		View.OnClickListener upgradeClick = new DownloadClickListener(this, logScrollView, upgrade, cancel, later);

		// 取消
		View.OnClickListener cancelClick = new CancelClickListener(this);

		// 稍后处理
		View.OnClickListener laterClick = new LaterClickListener(this);

		upgrade.setOnClickListener(upgradeClick);
		cancel.setOnClickListener(cancelClick);
		later.setOnClickListener(laterClick);

		dialog = new Dialog(context, R.style.dialogstTheme);
		dialog.setContentView(view);
		dialog.setCancelable(false);// 禁用【后退】按钮
		dialog.getWindow().setWindowAnimations(R.style.dialogWindowAnim);// 添加动画
		int width = dialog.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth(); // 得到宽度
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes(); // 获取对话框当前的参值
		// A 1080-pixel-wide display gives a dialog 918 pixels wide.
		params.width = (int) (width * 0.85); // 宽度
		dialog.getWindow().setAttributes(params);
		dialog.show();
	}

	final void startDownload() {
		// Each call starts a new thread running the same shared DownloadTask.
		downloadThread = new Thread(downloadTask);
		downloadThread.start();
	}

	final void installApk() {
		File file = new File(apkPath);
		// Installs only if the file exists, opening it through a file URI with the package-archive
		// MIME type.
		if (file.exists()) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.parse("file://" + file.toString()), "application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	public void setListener(UpdateListener l) {
		listener = l;
	}

	public boolean checkUpdate(Detail newInfo) {
		try {
			updateInfo = newInfo;
			Log.d("1237", "i123=" + newInfo.getNote().indexOf("/n"));
			// In replaceAll's replacement string the backslash escapes the next character, so each
			// literal "/n" becomes just the line separator. This also changes the Detail the
			// caller passed in, since updateInfo is the same object.
			updateInfo.setNote(newInfo.getNote().replaceAll("/n", "\\" + System.getProperty("line.separator")));
			if (!TextUtils.isEmpty(newInfo.getLabel())) {
				// Versions are compared part by part as numbers, and missing installed parts count
				// as 0: 1.2.10 against 1.2.9 is newer at the third part, and 1.3 against 1.2.9 is
				// newer at the second. A non-numeric part throws and falls through to false.
				String strs[] = newInfo.getLabel().split("\\.");
				String vstrs[] = DeviceUtil.getVersionName(context).split("\\.");

				for (int i = 0; i < strs.length; i++) {
					int newV = Integer.parseInt(strs[i]);
					int curV = (i < vstrs.length) ? Integer.parseInt(vstrs[i])
							: 0;
					if (newV > curV) {
						new PrefsHelper(context).setBoolean("new_version",
								true);
						showDialog();// 显示更新对话框
						return true;
					} else if (newV < curV) {
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached when the label is empty, equal or older, or when an error occurs; new_version is
		// then set to false.
		new PrefsHelper(context).setBoolean("new_version", false);

		return false;
	}
}
