/*
 * Click handler for a confirm dialog's cancel button; it only forwards to the callback's onCancel
 * and leaves any closing of the dialog to that callback.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final ConfirmCallback	callback;

	ConfirmCancelClickListener(DialogManager owner, ConfirmCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onCancel();
	}
}
