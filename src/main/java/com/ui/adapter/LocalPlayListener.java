/*
 * On click, shows a file path in the adapter's shared ImageDialog, creating the dialog on first
 * use. An empty path is ignored, and so is a click while the dialog is already showing. It passes
 * true to show, where OnlinePlayListener passes false with a URL.
 */
package com.ui.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatevex.bussystem.dialog.ImageDialog;

class LocalPlayListener implements OnClickListener {

	final MediaListAdapter adapter;

	private final String path;

	LocalPlayListener(MediaListAdapter adapter, String path) {
		this.adapter = adapter;
		this.path = path;
	}

	@Override
	public void onClick(View v) {
		if (!TextUtils.isEmpty(path)) {
			if (adapter.imageDialog == null) {
				adapter.imageDialog = new ImageDialog(adapter.context);
			}
			if (!adapter.imageDialog.isShowing()) {
				adapter.imageDialog.show(path, true);
			}
		}
	}
}
