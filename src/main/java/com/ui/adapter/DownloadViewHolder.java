/*
 * Caches the child views of one DownloadListAdapter row, found once when the row is inflated.
 * position starts at -1 and is set by getView through setPosition on each bind.
 */
package com.ui.adapter;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

class DownloadViewHolder {

	final DownloadListAdapter adapter;

	ImageView thumb;
	TextView titleText;
	TextView gradeText;
	TextView timeText;
	ImageView stateIcon;
	TextView statusText;
	TextView actionText;
	TextView hintText;
	ProgressBar progressBar;
	TextView divider;
	
	private int position;

	DownloadViewHolder(DownloadListAdapter adapter) {
		this.adapter = adapter;
		this.position = -1;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
