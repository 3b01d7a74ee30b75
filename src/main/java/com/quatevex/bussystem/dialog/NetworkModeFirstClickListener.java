/*
 * Click handler for the network dialog's OK button, which chooses Wi-Fi-only uploading by calling
 * onWifiOnly on the callback.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class NetworkModeFirstClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final NetworkModeCallback	callback;

	NetworkModeFirstClickListener(DialogManager owner, NetworkModeCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onWifiOnly();
	}
}
