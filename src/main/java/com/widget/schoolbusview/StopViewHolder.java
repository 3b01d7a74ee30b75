/*
 * Caches one stop row's views so StopAdapter avoids repeated findViewById on recycled rows.
 */
package com.widget.schoolbusview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class StopViewHolder {

	final StopAdapter adapter;

	StopViewHolder(StopAdapter adapter) {
		this.adapter = adapter;
	}

	View rowView;
	TextView nameText;
	ImageView icon;
	View marker;
}
