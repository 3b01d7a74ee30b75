/*
 * Caches the child views of one MediaListAdapter card, found once when the card is inflated. The
 * avatar's own tag also carries the last requested child logo.
 */
package com.ui.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MediaViewHolder {

	final MediaListAdapter adapter;

	TextView timeText;
	TextView gradeText;
	TextView nameText;
	TextView noteText;
	TextView infoText;
	TextView linkText;

	ImageView iconImage;
	ImageView avatar;
	ImageView coverImage;
	ImageView overlayIcon;

	MediaViewHolder(MediaListAdapter adapter) {
		this.adapter = adapter;
	}
}
