/*
 * Adapts BleUtil to the home screen: bind starts BleUtil with this object as its BleListener, and
 * each callback is forwarded to HomeViewCallback unchanged. setEnabled switches reporting and
 * resumes the connection only when enabling; reset resumes without touching reporting; stop ends
 * BleUtil.
 */
package com.quatevex.bussystem.capture;

import android.app.Application;

import com.quatevex.bussystem.activity.HomeViewCallback;
import com.quatevex.bussystem.ble.BleListener;
import com.quatevex.bussystem.ble.BleUtil;

/**
 * 蓝牙读卡器控制，把 BleUtil 的事件转给主界面
 */
public class BusCardController implements BleListener {
	private final HomeViewCallback callback;
	private final BleUtil bleUtil = new BleUtil();

	public BusCardController(HomeViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Returns false when the device has no Bluetooth adapter.
	 */
	public boolean bind(Application application) {
		return bleUtil.start(application, this);
	}

	/**
	 * 界面可见时上报卡号并唤醒连接，暂停时不上报
	 */
	public void setEnabled(boolean enabled) {
		bleUtil.setReportEnabled(enabled);
		if (enabled) {
			bleUtil.resume();
		}
	}

	// 刷新设备
	public void reset() {
		bleUtil.resume();
	}

	public void stop() {
		bleUtil.stop();
	}

	@Override
	public void onConnecting() {
		callback.onConnecting();
	}

	@Override
	public void onCardRead(long cardNo) {
		// The long becomes its decimal string, so card 305419896 reaches the callback as
		// "305419896".
		callback.onCardRead(String.valueOf(cardNo));
	}

	@Override
	public void onConnected() {
		callback.onConnected();
	}

	@Override
	public void onDisconnected() {
		callback.onDisconnected();
	}
}
