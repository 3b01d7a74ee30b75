package com.widget.makeramen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

/**
 * ImageView that tells its CustomTouchListener of a tap: a press released without moving farther
 * than the touch slop. Any other gesture fires nothing.
 */
public class MyImageView extends ImageView {

	private CustomTouchListener customTouchListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean tapping;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setCustomTouchListener(CustomTouchListener listener) {
		customTouchListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (movedAway(event)) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// tapping is cleared first, so one tap fires the listener once.
			if (tapping && !movedAway(event) && customTouchListener != null) {
				tapping = false;
				customTouchListener.onTouch();
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			tapping = false;
			break;
		default:
			break;
		}
		return true;
	}

	private boolean movedAway(MotionEvent event) {
		return Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop;
	}
}
