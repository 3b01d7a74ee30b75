/*
 * Attached to the Wi-Fi prompt's checkbox, it stores the inverse of the check state under
 * upload_not_network_remind, so ticking the box saves false.
 */
package com.quatevex.bussystem.dialog;

import android.widget.CompoundButton;

class NetworkRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	final DialogManager owner;

	NetworkRemindCheckListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.settings.setBoolean("upload_not_network_remind", !isChecked);
	}
}
