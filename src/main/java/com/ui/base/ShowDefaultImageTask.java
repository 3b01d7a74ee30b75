/*
 * A posted task that switches the view to its default image; the caller clears the frame loop
 * before posting it.
 */
package com.ui.base;

class ShowDefaultImageTask implements Runnable {
	final SearchBleImageView view;

	ShowDefaultImageTask(SearchBleImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.setImageResource(view.defaultImage);// 显示默认图
	}
}
