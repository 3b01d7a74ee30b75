/*
 * Caches one route row's views so RouteAdapter avoids repeated findViewById on recycled rows.
 */
package com.widget.schoolbusview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class RouteViewHolder {

	final RouteAdapter adapter;

	RouteViewHolder(RouteAdapter adapter) {
		this.adapter = adapter;
	}

	TextView nameText;
	ImageView icon;
	View lineView;
}
