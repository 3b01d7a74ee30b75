/*
 * The cancel button's action: it dismisses the update dialog, sets the cancelled flag that
 * DownloadTask polls after each write, and passes the update info to the listener.
 */
package com.ui.base.update;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
	final UpdateManager manager;

	CancelClickListener(UpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void onClick(View v) {
		if (manager.dialog != null) {
			manager.dialog.dismiss();
			manager.dialog = null;
		}
		manager.cancelled = true;
		if (manager.listener != null) {
			manager.listener.onUpdateCancelled(manager.updateInfo);
		}
	}
}
