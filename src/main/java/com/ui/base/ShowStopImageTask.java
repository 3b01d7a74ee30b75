/*
 * A posted task that switches the view to its stop image; the caller clears the frame loop before
 * posting it.
 */
package com.ui.base;

class ShowStopImageTask implements Runnable {
	final SearchBleImageView view;

	ShowStopImageTask(SearchBleImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.setImageResource(view.stopImage);// 显示停止状态图
	}
}
