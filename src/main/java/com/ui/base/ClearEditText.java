/*
 * An EditText that shows a clear icon in its right compound-drawable slot only while it has focus
 * and contains text; a tap on that icon empties the field. The focus and text-change callbacks
 * toggle the icon, and onTouchEvent hit-tests the right drawable area. Whether the icon is showing
 * is stored only as whether slot 2 holds it, and the touch check reads that slot.
 */
package com.ui.base;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import com.quatevex.bussystem.R;

/**
 * 显示右侧清空按钮
 * 
 */
public class ClearEditText extends EditText implements TextWatcher,
		View.OnFocusChangeListener {

	/**
	 * 删除按钮的引用
	 */
	private Drawable clearIcon;

	/**
	 * 控件是否有焦点
	 */
	private boolean focused;

	public ClearEditText(Context context) {
		super(context);
		initClearIcon();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		initClearIcon();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}

	/**
	 * 初始化删除按钮
	 */
	private void initClearIcon() {
		// Uses a right drawable set in XML if present, otherwise the search_clear resource. Bounds
		// must be set by hand because setCompoundDrawables draws the drawables with the bounds
		// they already have.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null) {
			clearIcon = getResources().getDrawable(R.drawable.search_clear);
		}
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
				clearIcon.getIntrinsicHeight());
		// 默认设置右侧按钮不可见
		setClearIconVisible(false);
		// 监听焦点变化
		setOnFocusChangeListener(this);
		// 监听输入变化
		addTextChangedListener(this);
	}

	@Override
	public void afterTextChanged(Editable editable) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Remembered so that onTextChanged shows the icon only while focused.
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);// 有焦点时，如果输入有内容则显示
		} else {
			setClearIconVisible(false);// 无焦点时，隐藏
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if (focused) {
			// Text changes while unfocused, such as a setText from code, leave the icon hidden.
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// The hit area lies between the start of the right drawable (width - total right
				// padding) and the inner edge of the plain right padding; width 300, total 60 and
				// padding 12 give x in (240, 288).
				boolean touchable = event.getX() > (getWidth()
						- getTotalPaddingRight())
						&& (event.getX() < (getWidth() - getPaddingRight()));
				if (touchable) {
					// Emptying the text fires onTextChanged, which hides the icon again.
					this.setText("");
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 显示或隐藏右侧Clear按钮
	 * 
	 * @param b
	 *            true显示，false隐藏
	 */
	protected void setClearIconVisible(boolean b) {
		// Only index 2 (right) is replaced; the left, top and bottom drawables are passed back
		// unchanged.
		Drawable clearIconRight = b ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0],
				getCompoundDrawables()[1], clearIconRight,
				getCompoundDrawables()[3]);
	}
}
