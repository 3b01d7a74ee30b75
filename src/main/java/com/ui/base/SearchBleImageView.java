/*
 * An ImageView that either loops three search frames every 500 ms through a Handler or shows a
 * fixed default or stop image. The Runnable classes read its package fields (handler, frames,
 * frameIndex, frameDelay) directly. The Handler is bound to the looper of the thread that built
 * the view. Each show call first clears all pending callbacks, so the frame loop stops before the
 * static image is posted.
 */
package com.ui.base;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;
import com.quatevex.bussystem.R;

public class SearchBleImageView extends ImageView {
	Handler handler;
	final int[] frames = new int[] { R.drawable.ble_search_1,
			R.drawable.ble_search_2, R.drawable.ble_search_3 };
	final int defaultImage = R.drawable.ble_search_0;
	final int stopImage = R.drawable.ble_search_stop;

	int frameIndex = 0;
	int frameDelay = 500;// 每一帧延迟500ms，3帧正好1.5s播放一次

	public SearchBleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public SearchBleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SearchBleImageView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// The view starts out showing the stop image.
		setImageResource(stopImage);
		handler = new Handler();
	}

	/**
	 * 开始播放搜索动画
	 */
	public void startAnimation() {
		// Calling start twice still leaves one loop, because the first SearchFrameTask run clears
		// everything else that is queued.
		frameIndex = 0;
		handler.post(new SearchFrameTask(this));
	}

	/**
	 * 停止动画，显示默认图
	 */
	public void showDefaultImage() {
		handler.removeCallbacksAndMessages(null);// 清除所有动画
		// The image change is posted after the clear, so no frame queued earlier can overwrite it.
		handler.post(new ShowDefaultImageTask(this));
	}

	/**
	 * 停止动画，显示停止状态图
	 */
	public void showStopImage() {
		handler.removeCallbacksAndMessages(null);// 清除所有动画
		handler.post(new ShowStopImageTask(this));
	}

}
