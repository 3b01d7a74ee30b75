/*
 * Wraps the caller's selection listener: it first passes on the picked item, type and sign time,
 * then dismisses the picker, so the caller runs while the dialog is still showing.
 */
package com.quatevex.bussystem.dialog;

import com.quatevex.model.FamilyDetails;

class ItemPickerCallback implements ItemSelectListener {
	final ItemPickerDialog owner;

	/**
	 * 自编回调函数
	 */
	private final ItemSelectListener											callback;

	ItemPickerCallback(ItemPickerDialog owner, ItemSelectListener callback) {
		this.owner = owner;
		this.callback = callback;
	}

	@Override
	public void onItemSelected(FamilyDetails item, int type, long signTime) {
		callback.onItemSelected(item, type, signTime);
		owner.dismiss();
	}
}
