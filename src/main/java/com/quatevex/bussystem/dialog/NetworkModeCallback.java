/*
 * The two upload-network choices offered by the network dialog: Wi-Fi only or any network.
 */
package com.quatevex.bussystem.dialog;

public interface NetworkModeCallback {
	void onWifiOnly();

	void onAnyNetwork();
}
