/*
 * Click handler for the Wi-Fi prompt's cancel button; it calls onCancel on the callback, which
 * decides whether the prompt closes.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class WifiCancelClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final WifiPromptCallback	callback;

	WifiCancelClickListener(DialogManager owner, WifiPromptCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onCancel();
	}
}
