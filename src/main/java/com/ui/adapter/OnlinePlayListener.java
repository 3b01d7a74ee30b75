/*
 * On click, shows a remote image URL in the adapter's shared ImageDialog, creating the dialog on
 * first use. An empty URL is ignored, and so is a click while the dialog is already showing. It
 * passes false to show, where LocalPlayListener passes true with a file path.
 */
package com.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatevex.bussystem.dialog.ImageDialog;

class OnlinePlayListener implements OnClickListener {

	final MediaListAdapter adapter;

	private final String url;

	OnlinePlayListener(MediaListAdapter adapter, String url) {
		this.adapter = adapter;
		this.url = url;
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(url)) {
			if (adapter.imageDialog == null) {
				adapter.imageDialog = new ImageDialog(adapter.context);
			}
			if (!adapter.imageDialog.isShowing()) {
				adapter.imageDialog.show(url, false);
			}
		}
	}
}
