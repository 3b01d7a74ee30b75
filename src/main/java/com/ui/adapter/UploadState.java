package com.ui.adapter;

import com.quatevex.model.SignRecord;

/**
 * Progress of the one record being transferred. A null item means no row shows progress.
 */
class UploadState {

	final UploadListAdapter adapter;

	public int percent;
	public String text;

	public SignRecord item;

	UploadState(UploadListAdapter adapter) {
		this.adapter = adapter;
	}
}
