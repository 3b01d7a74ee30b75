package com.widget.makeramen;

/**
 * Told of a tap on a MyImageView.
 */
public interface CustomTouchListener {

	void onTouch();
}
