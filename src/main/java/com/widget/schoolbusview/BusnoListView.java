/*
 * ListView subclass that adds no behaviour; each constructor only forwards its arguments to the
 * matching ListView constructor.
 */
package com.widget.schoolbusview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class BusnoListView extends ListView {

	public BusnoListView(Context context) {
		super(context);
	}

	public BusnoListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BusnoListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
