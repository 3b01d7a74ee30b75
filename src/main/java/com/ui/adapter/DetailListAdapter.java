/*
 * Shows FamilyDetails entries as rows of one layout, filling each row's text from its entry and
 * giving its button a new ActionClickListener. Rows are recycled through a DetailViewHolder kept
 * as the row's tag, so child views are looked up only when a row is first inflated. The mode,
 * signTime and listener fields are package-visible because ActionClickListener reads them from
 * this adapter at click time. A value changed after the rows are drawn therefore still reaches
 * later clicks.
 */
package com.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.ItemSelectListener;
import com.quatevex.model.FamilyDetails;
import com.quatevex.util.BusApplication;
import com.quatevex.util.ImageLoader;

import java.util.List;

/**
 * One row per FamilyDetails. The row's button reports its entry to the listener along with this
 * adapter's mode and signTime.
 */
public class DetailListAdapter extends BaseAdapter {

	/**
	 * The adapter never reads this value. It goes unchanged to the listener with each button
	 * click.
	 */
	int mode;
	long signTime;
	ItemSelectListener listener;

	private Context context;
	private List<FamilyDetails> items;

	/**
	 * The list is kept by reference, so getCount and getView always work on the caller's current
	 * list.
	 */
	public DetailListAdapter(Context context, List<FamilyDetails> items,
			int mode, long signTime) {
		this.context = context;
		this.items = items;
		this.mode = mode;
		this.signTime = signTime;
	}

	public void setListener(ItemSelectListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {

		return items.size();
	}

	@Override
	public Object getItem(int position) {

		return items.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the row position, so an entry's id changes when entries are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		FamilyDetails details = items.get(position);

		DetailViewHolder holder;
		if (convertView == null) {

			convertView = LayoutInflater.from(context)
					.inflate(R.layout.view_plan_list_item, null);

			holder = new DetailViewHolder(this);

			holder.cover = (ImageView) convertView.findViewById(R.id.item_cover);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			holder.subtitle = (TextView) convertView.findViewById(R.id.item_subtitle);
			holder.lineText = (TextView) convertView.findViewById(R.id.item_price);
			holder.actionButton = (Button) convertView.findViewById(R.id.item_ok);

			convertView.setTag(holder);
		} else {
			holder = (DetailViewHolder) convertView.getTag();
		}

		ImageLoader.getInstance().displayImage(holder.cover,
				details.getChildlogo(), R.drawable.ic_head);

		holder.title.setText(String.format(
				context.getString(R.string.plan_list_item_tilte),
				details.getChildname()));
		holder.subtitle.setText(String.format(
				context.getString(R.string.plan_list_item_subtitle),
				details.getClassname()));
		holder.lineText.setText(String.format(context
				.getString(R.string.plan_list_item_price), BusApplication
				.getInstance().mapLineName(details.getSchoolid())));

		// A new listener is set on every bind. A recycled button then reports the entry now at
		// this position, not the one it was built for.
		holder.actionButton.setOnClickListener(new ActionClickListener(this, details));

		// Positions 0 and 1 are fully opaque, and every row from position 2 on is drawn at 75%
		// alpha. The value is set on every bind because a recycled view may still carry the other
		// one.
		convertView.setAlpha(position > 1 ? .75f : 1f);

		return convertView;
	}
}
