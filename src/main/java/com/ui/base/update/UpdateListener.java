package com.ui.base.update;

import com.quatevex.api.Detail;

public interface UpdateListener {
	public void onUpdateCancelled(Detail oldInfo);

	public void onDownloadFailed(Detail oldInfo);

	public void onDownloadFinished();
}
