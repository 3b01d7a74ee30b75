/*
 * Click handler for the Wi-Fi prompt's OK button, which asks the callback to open the Wi-Fi
 * settings through onOpenSettings.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class WifiSettingsClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final WifiPromptCallback	callback;

	WifiSettingsClickListener(DialogManager owner, WifiPromptCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onOpenSettings();
	}
}
