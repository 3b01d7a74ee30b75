/*
 * Caches the child views of one DetailListAdapter row, found once when the row is inflated,
 * together with the adapter that created it.
 */
package com.ui.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class DetailViewHolder {

	final DetailListAdapter adapter;

	ImageView cover;

	TextView title;
	TextView subtitle;
	TextView lineText;
	Button actionButton;

	DetailViewHolder(DetailListAdapter adapter) {
		this.adapter = adapter;
	}
}
