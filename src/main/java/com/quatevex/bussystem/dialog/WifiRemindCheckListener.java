/*
 * Attached to the network dialog's checkbox, it saves the inverse of the check state under
 * upload_not_wifi_remind, so a ticked box stores false.
 */
package com.quatevex.bussystem.dialog;

import android.widget.CompoundButton;

class WifiRemindCheckListener implements CompoundButton.OnCheckedChangeListener {
	final DialogManager owner;

	WifiRemindCheckListener(DialogManager owner) {
		this.owner = owner;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		owner.settings.setBoolean("upload_not_wifi_remind", !isChecked);
	}
}
