package com.quatevex.bussystem.dialog;

import android.content.DialogInterface;

/**
 * Clears the owner's dialog on every dismissal, including a user cancel, unless the owner already
 * holds a newer dialog.
 */
class LoadingDismissListener implements DialogInterface.OnDismissListener {
	final LoadingDialog owner;

	LoadingDismissListener(LoadingDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (owner.dialog == dialog) {
			owner.dialog = null;
		}
	}
}
