/*
 * One animation step: shows the current frame, advances the index and re-posts itself after
 * frameDelay.
 */
package com.ui.base;

class SearchFrameTask implements Runnable {
	final SearchBleImageView view;

	SearchFrameTask(SearchBleImageView view) {
		this.view = view;
	}

	@Override
	public void run() {
		view.handler.removeCallbacksAndMessages(null);// 清除所有动画
		view.setImageResource(view.frames[view.frameIndex % 3]);// 显示frames中的图片
		// The index wraps 0, 1, 2, 0, so the modulo on the line above is always in range.
		view.frameIndex = (++view.frameIndex) % 3;// 记录累计播放索引
		view.handler.postDelayed(this, view.frameDelay);// 延迟后播放下一帧
	}
}
