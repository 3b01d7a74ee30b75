/*
 * Touch handler for the image view that closes the owning ImageDialog, after which its next show
 * builds a new dialog.
 */
package com.quatevex.bussystem.dialog;

import com.widget.makeramen.CustomTouchListener;

class ImageDialogTouchListener implements CustomTouchListener {
	final ImageDialog owner;

	ImageDialogTouchListener(ImageDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onTouch() {
		owner.dialog.dismiss();
	}
}
