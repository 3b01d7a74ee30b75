/*
 * The two answers to the Wi-Fi prompt: dismiss it, or open the Wi-Fi settings.
 */
package com.quatevex.bussystem.dialog;

public interface WifiPromptCallback {
	void onCancel();

	void onOpenSettings();
}
