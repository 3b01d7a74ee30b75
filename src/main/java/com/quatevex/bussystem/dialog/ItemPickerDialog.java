/*
 * Modal list dialog for picking one FamilyDetails entry. The constructor builds the adapter,
 * setItemSelectListener wraps the caller's listener so that a selection also closes the dialog,
 * and show fills in the title and displays the list. Back and outside touches do not close it, so
 * it closes only through dismiss.
 */
package com.quatevex.bussystem.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.model.FamilyDetails;
import com.ui.adapter.DetailListAdapter;

import java.util.List;

public class ItemPickerDialog {

	private Context				context;

	private Dialog				dialog;

	private DetailListAdapter	adapter;

	public ItemPickerDialog(Context context, List<FamilyDetails> items, int type, long signTime) {
		this.context = context;
		adapter = new DetailListAdapter(context, items, type, signTime);
	}

	/**
	 * 设置选择监听事件
	 */
	public ItemPickerDialog setItemSelectListener(final ItemSelectListener listener) {
		adapter.setListener(new ItemPickerCallback(this, listener));
		// Returning this lets the caller chain show after setting the listener.
		return this;
	}

	/**
	 * 显示对话框
	 */
	public void show() {
		if (dialog == null)
			dialog = new Dialog(context, R.style.myDialogTheme);
		// The view is inflated on every call, so a reused dialog still gets fresh content bound to
		// the adapter.
		View view = View.inflate(context, R.layout.dialog_itempicker, null);
		TextView title = (TextView) view.findViewById(R.id.tvTitle);
		// The title format receives the adapter's row count; for example, three items put 3 into
		// the title.
		title.setText(String.format(context.getString(R.string.title_itempicker), adapter.getCount()));
		ListView listview = (ListView) view.findViewById(R.id.lvDetails);
		listview.setAdapter(adapter);
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
		dialog.show();
	}

	/**
	 * 隐藏对话框
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the field makes the next show create a new dialog.
			dialog = null;
		}
	}

}
