/*
 * Holds the progress text, percentage and record of the single row that DownloadListAdapter draws
 * as active, shared with that adapter.
 */
package com.ui.adapter;

import com.quatevex.model.SignRecord;

class DownloadState {

	final DownloadListAdapter adapter;

	public int percent;
	public String text;

	public SignRecord item;

	DownloadState(DownloadListAdapter adapter) {
		this.adapter = adapter;
	}
}
