/*
 * Shared holder for four app-wide dialogs: two upload-network prompts and two confirm dialogs, all
 * drawn with the same theme and window animation. getInstance stores the latest context in a
 * static field and creates the single instance on first use. Each show method builds its dialog
 * from that context only when its field is null, wires the buttons to click listeners that forward
 * to the given callback, and then shows it. The matching dismiss method closes a showing dialog
 * and nulls the field, so the next show builds it again. The remind checkboxes write through the
 * settings field.
 */
package com.quatevex.bussystem.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.quatevex.bussystem.R;
import com.quatevex.util.PrefsHelper;

public class DialogManager {

	private static DialogManager			instance;

	private Dialog							networkDialog;

	private Dialog							wifiDialog;

	private Dialog							confirmDialog;

	private Dialog							secondConfirmDialog;

	private Object							lock		= new Object();

	private static Context					context;

	/**
	 * Built once per instance from the static context as it stood when getInstance created the
	 * instance; both remind checkbox listeners write through it.
	 */
	PrefsHelper settings		= new PrefsHelper(context);

	private DialogManager() {}

	/**
	 * 对象单例
	 */
	public static DialogManager getInstance(Context cx) {
		// Overwritten on every call, so a dialog built later uses the context from the most recent
		// call, while a dialog that is already built keeps its own.
		context = cx;
		if (instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}

	/**
	 * 显示非wifi下，图片上传模式选择
	 */
	public void showNetworkPrompt(Context context) {
			// The chosen mode is written through a PrefsHelper built from the given context, not
			// through the settings field.
			final PrefsHelper settings = new PrefsHelper(context);
			showNetworkDialog(new NetworkModeCallbackImpl(this, settings));
	}

	/**
	 * 显示提示用户打开WIFI设置的对话框
	 */
	public void showWifiPrompt(Context context) {
			// The context given here is the one later used to start the Wi-Fi picker when the user
			// chooses to open settings.
			showWifiDialog(new WifiPromptCallbackImpl(this, context));
	}

	/**
	 * 隐藏非wifi下，图片上传模式选择
	 */
	public void dismissNetworkDialog() {
			// A dialog closed by back or an outside touch is no longer showing, so the field keeps
			// it and the next show reuses that same dialog.
			if (networkDialog != null && networkDialog.isShowing()) {
				synchronized (lock) {
					networkDialog.dismiss();
					networkDialog = null;
				}
			}
	}

	/**
	 * 隐藏用户打开WIFI设置的对话框
	 */
	public void dismissWifiDialog() {
			if (wifiDialog != null && wifiDialog.isShowing()) {
				synchronized (lock) {
					wifiDialog.dismiss();
					wifiDialog = null;
				}
			}
	}

	/**
	 * 显示二次确认
	 */
	public void showSecondConfirmDialog(final ConfirmCallback callback) {
			// Listeners are attached only when the dialog is built, so while the field holds a
			// dialog, a later call shows it again with the callback from the call that built it.
			if (secondConfirmDialog == null) {
				secondConfirmDialog = new Dialog(context, R.style.myDialogTheme);
				View view = View.inflate(context, R.layout.dialog_secondconfirm, null);
				view.findViewById(R.id.tvConfirmOk).setOnClickListener(new SecondConfirmOkClickListener(this, callback));
				view.findViewById(R.id.tvConfirmCancel).setOnClickListener(new SecondConfirmCancelClickListener(this, callback));
				secondConfirmDialog.setContentView(view);
				secondConfirmDialog.setCancelable(true);
				secondConfirmDialog.setCanceledOnTouchOutside(true);
				secondConfirmDialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
			}
			synchronized (lock) {
				secondConfirmDialog.show();
			} 
	}

	/**
	 * 隐藏二次确认
	 */
	public void dismissSecondConfirmDialog() {
			if (secondConfirmDialog != null && secondConfirmDialog.isShowing()) {
				synchronized (lock) {
					secondConfirmDialog.dismiss();
					secondConfirmDialog = null;
				}
			}
	}

	/**
	 * 显示确认对话框
	 */
	public void showConfirmDialog(final ConfirmCallback callback) {
			// As with the second confirm dialog, the callback is wired only when this dialog is
			// first built.
			if (confirmDialog == null) {
				confirmDialog = new Dialog(context, R.style.myDialogTheme);
				View view = View.inflate(context, R.layout.dialog_confirm, null);
				view.findViewById(R.id.tvConfirmOk).setOnClickListener(new ConfirmOkClickListener(this, callback));
				view.findViewById(R.id.tvConfirmCancel).setOnClickListener(new ConfirmCancelClickListener(this, callback));
				confirmDialog.setContentView(view);
				confirmDialog.setCancelable(true);
				confirmDialog.setCanceledOnTouchOutside(true);
				confirmDialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
			}
			synchronized (lock) {
				confirmDialog.show();
			} 
	}

	public void dismissConfirmDialog() {
			if (confirmDialog != null && confirmDialog.isShowing()) {
				synchronized (lock) {
					confirmDialog.dismiss();
					confirmDialog = null;
				}
			}
	}

	/**
	 * 显示网络模式模式选择对话框
	 */
	public void showNetworkDialog(final NetworkModeCallback callback) {
			if (networkDialog == null) {
				networkDialog = new Dialog(context, R.style.myDialogTheme);
				View view = View.inflate(context, R.layout.dialog_uploadconfirm, null);
				((CheckBox) view.findViewById(R.id.cbRemind)).setOnCheckedChangeListener(new WifiRemindCheckListener(this));
				// OK sends onWifiOnly and cancel sends onAnyNetwork; this layout's checkbox writes
				// upload_not_wifi_remind.
				view.findViewById(R.id.tvConfirmOk).setOnClickListener(new NetworkModeFirstClickListener(this, callback));
				view.findViewById(R.id.tvConfirmCancel).setOnClickListener(new NetworkModeSecondClickListener(this, callback));
				networkDialog.setContentView(view);
				networkDialog.setCancelable(true);
				networkDialog.setCanceledOnTouchOutside(true);
				networkDialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
			}
			synchronized (lock) {
				networkDialog.show();
			} 
	}

	/**
	 * 显示提示用户打开WIFI设置的对话框
	 */
	public void showWifiDialog(final WifiPromptCallback callback) {
			if (wifiDialog == null) {
				wifiDialog = new Dialog(context, R.style.myDialogTheme);
				View view = View.inflate(context, R.layout.dialog_uploadconfirm2, null);
				((CheckBox) view.findViewById(R.id.cbRemind)).setOnCheckedChangeListener(new NetworkRemindCheckListener(this));
				// OK asks for the Wi-Fi settings through onOpenSettings and cancel calls onCancel;
				// this layout's checkbox writes upload_not_network_remind.
				view.findViewById(R.id.tvConfirmOk).setOnClickListener(new WifiSettingsClickListener(this, callback));
				view.findViewById(R.id.tvConfirmCancel).setOnClickListener(new WifiCancelClickListener(this, callback));
				wifiDialog.setContentView(view);
				wifiDialog.setCancelable(true);
				wifiDialog.setCanceledOnTouchOutside(true);
				wifiDialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
			}
			synchronized (lock) {
				wifiDialog.show();
			} 
	}

	/**
	 * Only drops the singleton reference, so the next getInstance creates a fresh instance with
	 * its own settings; dialogs held by this instance are not dismissed.
	 */
	public void reset() {
		instance = null;
	}
}
