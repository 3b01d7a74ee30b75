/*
 * Click handler for the second confirm dialog's cancel button; it only calls onCancel and leaves
 * any closing of the dialog to the callback.
 */
package com.quatevex.bussystem.dialog;

import android.view.View;

class SecondConfirmCancelClickListener implements View.OnClickListener {
	final DialogManager owner;

	/**
	 * 自编回调函数
	 */
	private final ConfirmCallback	callback;

	SecondConfirmCancelClickListener(DialogManager owner, ConfirmCallback callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		callback.onCancel();
	}
}
