/*
 * Splash screen that sets the server address, requests app info and an upload token, and then
 * sends the user to login or home. Only the reply for method 6001 is acted on, through
 * WelcomeResponseRunnable on the UI thread. checkSession sends users with no stored Ssession to
 * login and otherwise starts WelcomeRunnable on a new thread. loadLocalData queues the stored
 * family prompts and goes home, or, when there is no family data, starts a ConnectionManager sync
 * whose onSuccess goes home and onFailure goes to login. Both navigation methods post to the
 * handler no sooner than two seconds after the startTime set in initViews.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.app.api.ApiClient;
import com.app.api.ConnectionManager;
import com.app.api.JsonParser;
import com.app.api.SyncCallback;
import com.quatevex.audio.AudioPromptManager;
import com.quatevex.bussystem.R;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.FamilyDetails;
import com.quatevex.api.ItemList;
import com.quatevex.util.AppConfig;
import com.quatevex.util.BusApplication;
import com.quatevex.util.DeviceUtil;
import com.quatevex.util.PrefsHelper;
import com.ui.base.update.UpdateListener;

/**
 * <p>Title: com.quatevex.bussystem.activity.WelcomeActivity</p>
 * <p>Description: 欢迎界面</p>
 */
public class WelcomeActivity extends BaseActivity implements SyncCallback {

	/**
	 * Set in initViews; navigation is held until 2000 ms after this time.
	 */
	long startTime = 0L;
	@SuppressLint("HandlerLeak")
	private Handler handler = new WelcomeHandler(this);
	private ConnectionManager syncHelper;
	private ApiClient requester;
	// 更新
	UpdateListener listener = new WelcomeUpdateCallback(this);

	/**
	 * For example, if 700 ms have passed since startTime, the message is delayed by 1300 ms; at
	 * 2000 ms or more it is sent at once.
	 */
	private void navigateHome(boolean needRefresh) {
		// 要注意两秒的时间
		long delay = 0;
		Message msg = new Message();
		msg.what = 0;
		Intent intent = new Intent(WelcomeActivity.this, HomeActivity.class);
		intent.putExtra("needRefresh", needRefresh);
		msg.obj = intent;
		// 注意两秒后的跳转
		if (System.currentTimeMillis() - startTime < 2000) {
			delay = 2000 - (System.currentTimeMillis() - startTime);
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}

	private void handleResult(String errorCode, Object data) {
		// If posting the runnable throws, the session check runs here instead, so the user is
		// still sent on.
		try {
			runOnUiThread(new WelcomeResponseRunnable(this, errorCode, data));
		} catch (Exception e) {
			checkSession();
			e.printStackTrace();
		}
	}

	/**
	 * 检查是否存在sessionid
	 */
	final void checkSession() {
		PrefsHelper helper = new PrefsHelper(this);
		String sessionId = helper.getString("Ssession");
		if (TextUtils.isEmpty(sessionId)) {
			navigateLogin();
		} else {
			// 在新线程中继续处理
			new Thread(new WelcomeRunnable(this)).start();
		}
	}

	final void loadLocalData() {
		boolean needRefresh = false;
		PrefsHelper helper = new PrefsHelper(null);
		String schoolListStr = helper.getString("school_list");
		// When no school list is stored, the app's bus lines are left as they were, and the family
		// loop below walks those lines.
		if (!TextUtils.isEmpty(schoolListStr)) {
			ItemList itemList = JsonParser.parseSchoolList(JsonParser
					.wrapBody(schoolListStr));
			BusApplication.getInstance().setBusLines(itemList.getItems());
		}
		// This key is read as a boolean flag; logout removes it, so after a logout this is false
		// and the sync path runs.
		boolean hasFamilyData = helper.getBooleanOrDefault("family_list",
				false);
		if (hasFamilyData) {
			for (int i = 0; i < BusApplication.getInstance().getBusLines()
					.size(); i++) {
				String routeId = BusApplication.getInstance().getBusLines()
						.get(i).getRouteId();
				DatabaseHelper dbHelper = DatabaseHelper.getInstance();
				// Each stored family detail for every route is queued before going home with
				// needRefresh true.
				for (FamilyDetails stationsDetail : dbHelper
						.getFamilyDao().queryByRoute(routeId)) {
					AudioPromptManager.getInstance().enqueuePrompt(
							stationsDetail, false);
				}
			}
			needRefresh = true;
		}

		if (needRefresh) {
			navigateHome(true);
		} else {
			// With no family flag, a mode-1 sync starts; its callbacks are onSuccess, which goes
			// home without refresh, and onFailure, which goes to login.
			syncHelper = new ConnectionManager();
			syncHelper.setListener(this);
			syncHelper.setMode(1);
			syncHelper.start();
		}
	}

	private void navigateLogin() {
		// 要注意两秒的时间
		long delay = 0;
		Message msg = new Message();
		msg.what = 0;
		// 默认以登录界面为主
		Intent intent = new Intent();
		intent.setClass(WelcomeActivity.this, LoginActivity.class);
		msg.obj = intent;
		// 注意两秒后的跳转
		if (System.currentTimeMillis() - startTime < 2000) {
			delay = 2000 - (System.currentTimeMillis() - startTime);
			handler.sendMessageDelayed(msg, delay);
		} else {
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onSuccess() {
		navigateHome(false);
	}

	@Override
	public void onResult(int method, String errorCode, Object data) {
		switch (method) {
			// Only method 6001 is handled, and every other result is ignored.
			case 6001:
				handleResult(errorCode, data);
				break;
			default:
				break;
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		finish();
	}

	@Override
	public void onFailure(String errorCode, Object data) {
		// The error is handed to the base handling with method 0 before routing to login.
		super.onResult(0, errorCode, null);
		navigateLogin();
	}

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_welcome);
		startTime = System.currentTimeMillis();

		// 魅族手机做一个标识
		PrefsHelper helper = new PrefsHelper(this);
		// contains is case-sensitive, so only a brand string that includes exactly "Meizu" sets
		// the flag.
		if (Build.BRAND.contains("Meizu")) {
			helper.setBoolean("Meizu", true);
		}
		helper.setBoolean("newStart", true);
		// A non-empty address from the device overrides the built-in default, and it is set before
		// the ApiClient requests below are made.
		String serverUrl = DeviceUtil.readServerUrl();
		if (!TextUtils.isEmpty(serverUrl)) {
			AppConfig.serverUrl = serverUrl;
		} else {
			AppConfig.serverUrl = "http://bus.example:8076/BusServer";
		}
		requester = new ApiClient();
		requester.setListener(this);
		String versionName = DeviceUtil
				.getVersionName(getApplicationContext());
		// Replies to both requests reach onResult, which only acts on method 6001.
		requester.fetchAppInfo(versionName);
		requester.fetchUploadToken();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (syncHelper != null) {
				syncHelper.cancel();
			}
			// Pending delayed navigation is dropped, so login or home does not open after the
			// screen has closed.
			handler.removeCallbacksAndMessages(null);

			Intent intent = new Intent();
			intent.setAction("activity.finish.receiver");
			sendBroadcast(intent);

			WelcomeActivity.this.finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
