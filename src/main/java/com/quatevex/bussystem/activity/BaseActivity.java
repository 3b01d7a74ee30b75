/*
 * Base class for the app's screens. On create it reads the screen width, registers a receiver for
 * the "activity.finish.receiver" broadcast, builds a gesture detector and can register with
 * EventBus, then calls the subclass's initViews. It undoes the receiver and EventBus registration
 * on destroy. Touch events reach the gesture detector before normal dispatch. Server result codes
 * become toasts or session teardown through handleErrorCode.
 */
package com.quatevex.bussystem.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.app.api.ResultCallback;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.bussystem.event.EventListener;
import com.quatevex.bussystem.picture.PictureActivity;
import com.quatevex.api.BaseRecord;
import com.quatevex.util.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends FragmentActivity implements ResultCallback, EventListener {

	/**
	 * Created with the instance, registered in onCreate and unregistered in onDestroy;
	 * unregistering a receiver that was never registered throws, so the two calls must stay
	 * paired.
	 */
	private BroadcastReceiver finishReceiver = new FinishReceiver(this);

	/**
	 * Static, so every instance shares one value; each onCreate overwrites it with the current
	 * display width in pixels.
	 */
	protected static int screenWidth;
	boolean swipeAllowed = true;
	protected boolean swipeBackEnabled=true;
	private GestureDetector gestureDetector;
	GestureDetector.SimpleOnGestureListener gestureListener =new SwipeGestureListener(this);
	/**
	 * One toast per activity, built lazily; later calls only swap its text, so rapid messages
	 * replace each other instead of queueing new toasts.
	 */
	private Toast toast;

	@Override
	public void onResult(int requestCode, String resultCode, Object data) {
		// Callbacks may arrive off the main thread, so work is posted to the UI thread;
		// requestCode is not passed on.
		runOnUiThread(new DeferredCallRunnable(this, resultCode, data));
	}

	public void onSwipeRight() {
	}

	@Override
	public void onEvent(Event evt) {
	}

	protected abstract void handleIntent(Intent intent);

	protected abstract void initViews();

	/**
	 * The first call inflates the custom layout, pins it near the top (200 px down) and keeps it;
	 * later calls reuse that view and only set the text.
	 */
	public void showToast(boolean b, int rid) {
		if (toast!=null) {
			TextView tv = ((TextView) toast.getView().findViewById(R.id.toast_text));
			tv.setText(rid);
		} else {
			View toastRoot = getLayoutInflater().inflate(R.layout.toast,(ViewGroup) findViewById(R.id.lyt_toast));
			TextView tv = ((TextView) toastRoot.findViewById(R.id.toast_text));
			tv.setText(rid);
			toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.TOP, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastRoot);
		}
		toast.show();
	}

	public void showToast(boolean b, String string) {
		if (toast!=null) {
			TextView tv = ((TextView) toast.getView().findViewById(R.id.toast_text));
			tv.setText(string);
		} else {
			View toastRoot = getLayoutInflater().inflate(R.layout.toast, (ViewGroup) findViewById(R.id.lyt_toast));
			TextView tv = ((TextView) toastRoot.findViewById(R.id.toast_text));
			tv.setText(string);
			toast = new Toast(getApplicationContext());
			toast.setGravity(Gravity.TOP, 0, 200);
			toast.setDuration(Toast.LENGTH_SHORT);
			toast.setView(toastRoot);
		}
		toast.show();
	}

	/**
	 * Most branches cast data to BaseRecord, so callers must pass a BaseRecord there. Null is
	 * tolerated only under -30000 and the final fallback.
	 */
	public void handleErrorCode(String code, Object data) {
		if ("-30001".equals(code)) {
			showToast(false, R.string.not_json);
		} else if ("-30002".equals(code)) {
			showToast(false, R.string.resource_not_exist);
		} else if ("100005".equals(code)
				|| "-30003".equals(code)
				|| "100003".equals(code)) {
			// session is no longer valid: drop it, close all screens and go back to login
			showToast(false, ((BaseRecord)data).getAlias());
			PrefsHelper prefsHelper = new PrefsHelper(this);
			prefsHelper.removeKey("Ssession");
			Intent finishIntent = new Intent();
			finishIntent.setAction("activity.finish.receiver");
			sendBroadcast(finishIntent);
			Intent loginIntent = new Intent();
			loginIntent.setClass(this, LoginActivity.class);
			startActivity(loginIntent);
		} else if ("100011".equals(code) || "100010".equals(code) || "100007".equals(code)
				|| "100009".equals(code) || "100008".equals(code)){
			showToast(false, ((BaseRecord)data).getAlias());
			Intent intent = new Intent();
			intent.setAction("activity.finish.receiver");
			intent.putExtra("errorid", code);
			sendBroadcast(intent);
		} else if ("-30006".equals(code)){
			showToast(false, R.string.network_not_wellable);
		} else if ("100012".equals(code)){
			showToast(false, ((BaseRecord)data).getAlias());
		}else {
			// With -30000 and name "10000", the server's message is shown only when non-empty; null
			// data shows nothing.
			if ("-30000".equals(code)) {
				if (data != null) {
					BaseRecord record  = (BaseRecord)data;
					if ("10000".equals(record.getName())) {
						if (!TextUtils.isEmpty(record.getMessage())){
							showToast(false, ((BaseRecord) data).getMessage());
						}
					} else {
						showToast(false, ((BaseRecord) data).getAlias());
					}
				}
			} else if (data != null) {
				showToast(false, ((BaseRecord) data).getAlias());
			} else {
				showToast(false, R.string.connect_server_error);
			}

		}

	}

	/**
	 * Read in both onCreate and onDestroy, so an override must return the same value each time or
	 * register and unregister will not match.
	 */
	protected boolean needsEventRegistry() {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Login and picture screens skip the gesture detector and get plain dispatch.
		if (this instanceof LoginActivity || this instanceof PictureActivity) {
			return super.dispatchTouchEvent(ev);
		}
		// When the detector consumes the event, child views never receive it.
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		} else {
			return super.dispatchTouchEvent(ev);
		}
	}

	public void onSwipeLeft() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter("activity.finish.receiver");
		registerReceiver(finishReceiver, filter);
		// Must be built before any touch arrives, since dispatchTouchEvent uses it without a null
		// check.
		gestureDetector= new GestureDetector(this, gestureListener);
		if (needsEventRegistry()) {
			EventBus.register(this);
		}
		// Runs last, so subclasses set up views after the receiver, detector and EventBus are in
		// place.
		initViews();
	}

	@Override
	protected void onDestroy() {
		if (needsEventRegistry())
			EventBus.unregister(this);
		unregisterReceiver(finishReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Analytics pause and resume calls are paired with the lifecycle so sessions are timed per
		// screen.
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
