/*
 * Stores the chosen upload network mode under upload_network_mode, 0 for Wi-Fi only and 1 for any
 * network. It then closes the network dialog, refreshes the record uploads, and stops or starts
 * the picture uploads to match.
 */
package com.quatevex.bussystem.dialog;

import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.util.PrefsHelper;

class NetworkModeCallbackImpl implements NetworkModeCallback {
	final DialogManager owner;

	private final PrefsHelper	settings;

	NetworkModeCallbackImpl(DialogManager owner, PrefsHelper settings) {
		this.owner = owner;
		this.settings = settings;
	}

	@Override
	public void onWifiOnly() {
		settings.setInt("upload_network_mode", 0);
		owner.dismissNetworkDialog();
		RecordUploadManager.getInstance().refresh();
		PictureUploadManager.getInstance().stop();
	}

	@Override
	public void onAnyNetwork() {
		settings.setInt("upload_network_mode", 1);
		owner.dismissNetworkDialog();
		RecordUploadManager.getInstance().refresh();
		PictureUploadManager.getInstance().start();
	}
}
