/*
 * A settings hub that opens the profile, password change (RetrievePwdActivity with isModify true),
 * data usage, upload mode and about pages, and handles feedback and logout through dialogs. On
 * build and on each resume it shows this month's sent plus received bytes from DateManager in
 * megabytes. initViews also starts a CacheHelper load with a CacheSizeCallback bound to this
 * activity. The logout and feedback dialogs share the dialog field and each checks it first, so
 * neither opens while the other is showing.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.quatevex.takecard.CardManager;
import com.quatevex.util.AccountValidator;
import com.quatevex.util.BusApplication;
import com.quatevex.util.CacheHelper;
import com.quatevex.util.DateManager;
import com.quatevex.util.FlowRecord;
import com.quatevex.util.PrefsHelper;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * 系统设置界面
 * 
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
	TextView cacheSizeView;
	Dialog dialog;

	String formatSize(long size) {
		// Converts bytes to megabytes with two decimals. For example, 1572864 / 1048576 = 1.50 is
		// shown as 1.50 M, and 0 gives 0.00 M.
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		return decimalFormat.format(size / (1024.00 * 1024.00)) + " M";
	}

	private void initViews() {
		((TextView) findViewById(R.id.title_text)).setText(R.string.setting);
		clearCache();
		updateCacheSize();
		findViewById(R.id.exit).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
		findViewById(R.id.personal_info).setOnClickListener(this);
		findViewById(R.id.modify_pwd).setOnClickListener(this);
		findViewById(R.id.use_flow).setOnClickListener(this);
		findViewById(R.id.about_us).setOnClickListener(this);
		findViewById(R.id.feedback).setOnClickListener(this);
		findViewById(R.id.setting_upload).setOnClickListener(this);
	}

	private void updateCacheSize() {
		// Calendar months start at 0, so 1 is added; March gives MONTH 2 and looks up month 3.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		FlowRecord flowRecord = DateManager.getInstance()
				.getFlowRecord(calendar.get(Calendar.YEAR),
						calendar.get(Calendar.MONTH) + 1);

		// With no record for the month, the view shows 0.00 M.
		if (flowRecord != null) {
			((TextView) findViewById(R.id.used_flow)).setText(formatSize(
					flowRecord.sentBytes + flowRecord.receivedBytes));
		} else {
			((TextView) findViewById(R.id.used_flow)).setText(formatSize(0));
		}
	}

	final void clearCache() {
		// Only starts a CacheHelper load with a callback on this activity; nothing in this method
		// removes files.
		CacheHelper.getInstance()
				.load(new CacheSizeCallback(this));
	}

	@SuppressLint("InflateParams")
	private void showLogoutDialog() {
		// Returns while any dialog held in the field is showing.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		View mView = getLayoutInflater().inflate(R.layout.dialog_code, null);
		((TextView) mView.findViewById(R.id.title))
				.setText(R.string.exit_confirm);

		// One listener handles both cancel and confirm.
		View.OnClickListener clickListener = new LogoutDialogListener(this);

		mView.findViewById(R.id.cancel).setOnClickListener(clickListener);
		mView.findViewById(R.id.confirm).setOnClickListener(clickListener);

		dialog = new Dialog(this, R.style.dialog_translucent_background_confirm);
		dialog.setContentView(mView);
		dialog.getWindow().setWindowAnimations(R.style.route_line_animation);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		LayoutParams params = new LayoutParams();
		params.width = (int) (dm.widthPixels * 0.75);
		params.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setLayout(params.width, params.height);
		dialog.show();
	}

	// 退出登录
	final void logout() {
		// The order is: in-memory session, stored Ssession entry, the activity.finish.receiver
		// broadcast, the logged-in flag, the CardManager reset, then the login screen.
		BusApplication.getInstance().clearSession();
		// 删除session
		PrefsHelper prefsHelper = new PrefsHelper(getApplication());
		prefsHelper.remove("Ssession");
		// 关闭所有的界面 发送广播
		final Intent intent = new Intent();
		intent.setAction("activity.finish.receiver");
		sendBroadcast(intent);
		BusApplication.getInstance().setLoggedIn(false);
		CardManager.getInstance().reset();
		// 转到登录界面
		final Intent loginIntent = new Intent();
		loginIntent.setClass(SettingActivity.this, LoginActivity.class);
		startActivity(loginIntent);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_system_setting);
		cacheSizeView = (TextView) findViewById(R.id.cache_size_view);
		initViews();
	}

	@SuppressLint("InflateParams")
	protected void showMessageDialog(int key) {
		try {
			// Builds the dialog only when none is showing; any exception during the build is
			// logged and the dialog is skipped.
			if (dialog == null || !dialog.isShowing()) {
				View mView = getLayoutInflater().inflate(R.layout.dialog_code,
						null);
				((TextView) mView.findViewById(R.id.title)).setText(key);
				View.OnClickListener clickListener = new FeedbackDialogListener(this);
				mView.findViewById(R.id.cancel).setOnClickListener(clickListener);
				mView.findViewById(R.id.confirm).setOnClickListener(clickListener);

				dialog = new Dialog(this,
						R.style.dialog_translucent_background_confirm);
				dialog.setContentView(mView);
				dialog.getWindow().setWindowAnimations(
						R.style.route_line_animation);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				LayoutParams params = new LayoutParams();
				// Wider than the logout dialog at 90% of the screen, e.g. 1080 pixels gives 972.
				params.width = (int) (dm.widthPixels * 0.9);
				params.height = LayoutParams.WRAP_CONTENT;
				dialog.getWindow().setLayout(params.width, params.height);
				dialog.show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	public Handler cacheHandler = new CacheSizeHandler(this);

	@Override
	protected void handleFinishIntent(Intent intent) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_info:
			startActivity(new Intent(SettingActivity.this,
					PersonalActivity.class));
			break;
		case R.id.title_back:
			finish();
			break;
		case R.id.exit:
			showLogoutDialog();
			break;
		case R.id.use_flow:
			startActivity(new Intent(SettingActivity.this,
					UseFlowActivity.class));
			break;
		case R.id.about_us:
			PrefsHelper prefsHelper = new PrefsHelper(this);
			// The about URL is the stored school_about_us prefix followed directly by typeId=3,
			// the school id and appVersion=V plus the version name, so the prefix must already end
			// in a separator such as ? or &.
			WebViewActivity.start(
					this,
					prefsHelper.getString("school_about_us") + "typeId=3&id="
							+ prefsHelper.getString("school_id") + "&appVersion=V"
							+ AccountValidator.getVersionName(this),
					getString(R.string.about_us), false, false);
			break;
		case R.id.modify_pwd:
			Intent modifyIntent = new Intent(SettingActivity.this,
					RetrievePwdActivity.class);
			modifyIntent.putExtra("isModify", true);
			startActivity(modifyIntent);
			break;
		case R.id.feedback:
			showMessageDialog(R.string.feedback_info);
			break;
		case R.id.setting_upload:
			startActivity(new Intent(SettingActivity.this,
					UploadModeSetActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Usage is recomputed each time the screen returns to the foreground, before
		// super.onResume runs.
		updateCacheSize();
		super.onResume();
	}

}
