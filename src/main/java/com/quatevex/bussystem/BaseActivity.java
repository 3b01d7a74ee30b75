/*
 * Base for the app's screens. On create it records the screen width, registers a receiver for the
 * "activity.finish.receiver" broadcast, builds a gesture detector and then calls the subclass's
 * initView. Network replies arrive through onResponse, which posts an ErrorRunnable to the UI
 * thread. handleErrorCode turns an error code into a toast and, for some codes, a finish broadcast
 * that reaches each registered screen's handleFinishIntent. One custom toast is reused for all
 * messages of a screen, and touches pass through the gesture detector first except in the login
 * and picture screens.
 */
package com.quatevex.bussystem;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.network.api.ResponseListener;
import com.quatevex.bussystem.picture.PictureActivity;
import com.quatevex.model.response.ResponseBase;
import com.quatevex.util.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements ResponseListener {

	/**
	 * Toast 消息弹出框
	 */
	private Toast toast;

	/**
	 * 屏幕宽度
	 */
	protected static int screenWidth;

	/**
	 * Built in onCreate, and dispatchTouchEvent reads it, so it is null until onCreate has run.
	 */
	private GestureDetector gestureDetector;

	/**
	 * Registered in onCreate and unregistered in onDestroy; it hands each finish broadcast,
	 * including the ones handleErrorCode sends, to the subclass.
	 */
	private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handleFinishIntent(intent);
		}
	};

	boolean enabled = true;
	protected boolean loading = true;

	/**
	 * Created with this activity at field init and passed to the GestureDetector built in
	 * onCreate.
	 */
	GestureDetector.SimpleOnGestureListener gestureListener = new SwipeGestureListener(this);

	/**
	 * Called at the end of onCreate, after the finish receiver and gesture detector exist;
	 * subclasses set their content view here.
	 */
	protected abstract void initView();

	@Override
	public void onResponse(int requestCode, String errorCode, Object data) {
		runOnUiThread(new ErrorRunnable(this, errorCode, data));
	}

	protected abstract void handleFinishIntent(Intent intent);

	/**
	 * Most branches cast data to ResponseBase, so data must be one when those codes arrive. The
	 * first group of three message codes removes the saved "Ssession" value, sends a finish
	 * broadcast with no errorid and starts LoginActivity. The second group sends the broadcast
	 * with the code under "errorid" so each receiver can decide what to do, and it does not open
	 * login.
	 */
	public void handleErrorCode(String errorCode, Object data) {
		if ("-30001".equals(errorCode)) {
			showToast(false, R.string.error_server_timeout);
		} else if ("-30002".equals(errorCode)) {
			showToast(false, R.string.error_server_public);
		} else if ("100005".equals(errorCode) || "-30003".equals(errorCode) || "100003".equals(errorCode)) {
			showToast(false, ((ResponseBase) data).getMessage());
			PrefsHelper prefsHelper = new PrefsHelper(this);
			prefsHelper.remove("Ssession");
			Intent intent = new Intent();
			intent.setAction("activity.finish.receiver");
			sendBroadcast(intent);
			intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		} else if ("100011".equals(errorCode) || "100010".equals(errorCode) || "100007".equals(errorCode) || "100009".equals(errorCode) || "100008".equals(errorCode)) {
			showToast(false, ((ResponseBase) data).getMessage());
			Intent intent = new Intent();
			intent.setAction("activity.finish.receiver");
			intent.putExtra("errorid", errorCode);
			sendBroadcast(intent);
		} else if ("-30006".equals(errorCode)) {
			showToast(false, R.string.error_authent_error);
		} else if ("100012".equals(errorCode)) {
			showToast(false, ((ResponseBase) data).getMessage());
		} else if ("-30000".equals(errorCode)) {
			// For -30000, nothing is shown when data is null. A reply code of 10000 shows the
			// detail only when it is non-empty, and any other reply code shows the message.
			if (data != null) {
				ResponseBase responseBase = (ResponseBase) data;
				if ("10000".equals(responseBase.getCode())) {
					if (!TextUtils.isEmpty(responseBase.getDetail()))
						showToast(false, responseBase.getDetail());
				} else {
					showToast(false, responseBase.getMessage());
				}
			}
		} else {
			// Any code not listed falls back to the reply message, or to a generic resource string
			// when there is no data.
			if (data != null)
				showToast(false, ((ResponseBase) data).getMessage());
			else
				showToast(false, R.string.error_undefined);
		}
	}

	/**
	 * The toast is short, top-aligned and offset 200 px down. Once it exists, later calls only
	 * change the text of its view.
	 */
	public void showToast(boolean isLong, int id) {
		if (toast != null) {
			TextView text = (TextView) toast.getView().findViewById(R.id.toast_text_view);
			text.setText(id);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.common_popup_toast, (ViewGroup) findViewById(R.id.layout_root));
			TextView text = (TextView) layout.findViewById(R.id.toast_text_view);
			text.setText(id);

			toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.TOP, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
		}
		toast.show();
	}

	/**
	 * Same path as the resource-id version, but it sets the given text.
	 */
	public void showToast(boolean isLong, String content) {
		if (toast != null) {
			TextView text = (TextView) toast.getView().findViewById(R.id.toast_text_view);
			text.setText(content);
		} else {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.common_popup_toast, (ViewGroup) findViewById(R.id.layout_root));
			TextView text = (TextView) layout.findViewById(R.id.toast_text_view);
			text.setText(content);

			toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.TOP, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(layout);
		}
		toast.show();
	}

	/**
	 * Empty hooks that subclasses override to react to swipes.
	 */
	public void onSwipeLeft() {

	}

	public void onSwipeRight() {

	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Login and picture screens skip swipe detection. Elsewhere, an event the detector
		// consumes returns true and is not passed on to the views.
		if ((this instanceof LoginActivity) || (this instanceof PictureActivity)) {
			return super.dispatchTouchEvent(ev);
		} else {
			if (gestureDetector.onTouchEvent(ev))
				return true;
			return super.dispatchTouchEvent(ev);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the width is ready by the time initView runs.
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		super.onCreate(savedInstanceState);

		IntentFilter intentFilter = new IntentFilter("activity.finish.receiver");
		registerReceiver(finishReceiver, intentFilter);
		gestureDetector = new GestureDetector(this, gestureListener);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// throws, so the two must stay balanced.
		unregisterReceiver(finishReceiver);
	}

	@Override
	protected void onPause() {
		// The MobclickAgent analytics session is paused and resumed together with the screen.
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
