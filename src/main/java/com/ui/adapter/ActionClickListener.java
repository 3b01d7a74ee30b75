package com.ui.adapter;

import android.view.View;
import android.view.View.OnClickListener;

import com.quatevex.model.FamilyDetails;

/**
 * Clicks do nothing until a listener is set. Mode and signTime are read from the adapter at click
 * time.
 */
class ActionClickListener implements OnClickListener {

	final DetailListAdapter adapter;

	private final FamilyDetails details;

	ActionClickListener(DetailListAdapter adapter, FamilyDetails details) {
		this.adapter = adapter;
		this.details = details;
	}

	@Override
	public void onClick(View v) {
		if (adapter.listener != null) {
			adapter.listener.onItemSelected(details, adapter.mode, adapter.signTime);
		}
	}
}
