/*
 * The two outcomes of a confirm dialog, one for each of its buttons.
 */
package com.quatevex.bussystem.dialog;

public interface ConfirmCallback {
	void onConfirm();

	void onCancel();
}
