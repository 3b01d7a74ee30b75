/*
 * Callbacks that UpdateManager's button listeners and handler use to report a cancelled, failed or
 * finished update.
 */
package com.ui.base.update;

import com.quatevex.api.Detail;

public interface UpdateListener {
	public void onUpdateCancelled(Detail updateInfo);

	public void onDownloadFailed(Detail updateInfo);

	public void onDownloadFinished();
}
