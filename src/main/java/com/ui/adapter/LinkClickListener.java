package com.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Opens the dialer with the parent's phone filled in. ACTION_DIAL does not place the call.
 */
class LinkClickListener implements OnClickListener {

	final MediaListAdapter adapter;

	private final String phone;

	LinkClickListener(MediaListAdapter adapter, String phone) {
		this.adapter = adapter;
		this.phone = phone;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		adapter.context.startActivity(intent);
	}
}
