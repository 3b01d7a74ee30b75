/*
 * Answers the Wi-Fi prompt for DialogManager. Both choices close the prompt first; opening
 * settings then starts the system Wi-Fi network picker through the context given to
 * showWifiPrompt.
 */
package com.quatevex.bussystem.dialog;

import android.content.Context;
import android.content.Intent;

class WifiPromptCallbackImpl implements WifiPromptCallback {
	final DialogManager owner;

	private final Context	context;

	WifiPromptCallbackImpl(DialogManager owner, Context context) {
		this.owner = owner;
		this.context = context;
	}

	@Override
	public void onCancel() {
		owner.dismissWifiDialog();
	}

	@Override
	public void onOpenSettings() {
		owner.dismissWifiDialog();
		Intent intent = new Intent();
		intent.setAction("android.net.wifi.PICK_WIFI_NETWORK");
		context.startActivity(intent);
	}
}
