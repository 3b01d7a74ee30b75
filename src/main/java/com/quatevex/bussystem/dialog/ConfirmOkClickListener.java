/*
 * Click handler for a confirm dialog's OK button; it only calls the callback's onConfirm, so
 * closing the dialog is left to that callback.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class ConfirmOkClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final ConfirmCallback	callback;

	ConfirmOkClickListener(DialogManager owner, ConfirmCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onConfirm();
	}
}
