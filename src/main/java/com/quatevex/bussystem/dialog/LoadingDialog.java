/*
 * Single shared loading dialog. show builds the dialog from the first context it is given and
 * reuses it while the field holds it, and dismiss closes it and clears the field. A dismiss
 * listener also clears the field when the user cancels with back or an outside touch, so the next
 * show builds a new dialog from the context passed then.
 */
package com.quatevex.bussystem.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.quatevex.bussystem.R;

public class LoadingDialog {

	private static LoadingDialog	instance	= null;

	private Object				lock			= new Object();

	Dialog						dialog;

	/**
	 * 私有化
	 */
	private LoadingDialog() {}

	/**
	 * 获取实例
	 */
	public static LoadingDialog getInstance() {
		if (instance == null) {
			instance = new LoadingDialog();
		}
		return instance;
	}

	/**
	 * 判断当前对话框是否正在显示
	 */
	private boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}

	/**
	 * 显示对话框
	 */
	public void show(Context context) {
			if (!isShowing()) {
				// The context is only used here, so while a dialog is kept, the contexts passed by
				// later calls are ignored.
				if (dialog == null) {
					dialog = new Dialog(context, R.style.myDialogTheme);
					View view = View.inflate(context, R.layout.dialog_loading, null);
					dialog.setContentView(view);
					dialog.setCancelable(true);
					dialog.setCanceledOnTouchOutside(true);
					dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
					dialog.setOnDismissListener(new LoadingDismissListener(this));
				}
				synchronized (lock) {
					dialog.show();
				} 
			} 
	}

	/**
	 * 销毁对话框
	 */
	public void dismiss() {
			if (dialog != null && dialog.isShowing()) {
				synchronized (lock) {
					dialog.dismiss();
					dialog = null;
				} 
			} 
	}
}
