/*
 * Feeds the stop list with one row per BusInfo, labelled with its bus number. At most one row is
 * highlighted, with its own text colour and background and its marker hidden. The selection starts
 * from a name: setSelectedName records the index of the first stop whose bus number equals it, and
 * the constructor copies that index into selectedPosition. Later taps set the position directly
 * through setSelectedPosition. The stop list is the same object SchoolbusView fills.
 */
package com.widget.schoolbusview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevex.model.BusInfo;

import java.util.ArrayList;
import com.quatevex.bussystem.R;

public class StopAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BusInfo> stops;
	private int selectedPosition = -1;
	private String selectedName;
	/**
	 * Index found by the last name search; it keeps its previous value when no stop matches.
	 */
	private int nameIndex = -1;

	public StopAdapter(Context context, ArrayList<BusInfo> stops, String selectedName) {
		this.context = context;
		this.stops = stops;
		this.selectedName = selectedName;
		setSelectedName(selectedName);
		this.selectedPosition = nameIndex;
	}

	public int getSelectedPosition() {
		// Out-of-range positions report -1; for example, 5 with three stops gives -1.
		return (stops != null && selectedPosition < stops.size()) ? selectedPosition : -1;
	}

	public void setSelectedPosition(int position) {
		// Positions at or past the end are ignored, and the current highlight stays.
		if (stops != null && position < stops.size()) {
			this.selectedPosition = position;
			this.notifyDataSetChanged();
		}
	}

	public void setSelectedName(String selectedName) {
		this.selectedName = selectedName;
		for (int i = 0; i < stops.size(); i++) {
			// equals is called on the given name, so it must not be null.
			if (this.selectedName.equals(stops.get(i).getBusNo())) {
				nameIndex = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return stops == null ? 0 : stops.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		StopViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.busno_item, null);
			holder = new StopViewHolder(this);
			holder.rowView = convertView.findViewById(R.id.linear_panel);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.marker = convertView.findViewById(R.id.marker);
			convertView.setTag(holder);
		} else {
			holder = (StopViewHolder) convertView.getTag();
		}

		BusInfo stop = stops.get(position);

		holder.icon.setVisibility(View.GONE);
		holder.nameText.setText(stop.getBusNo());
		
		// Both branches set every property because a recycled row may still carry the other state.
		if (position == selectedPosition) {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.dark_green));
			holder.rowView.setBackgroundColor(context.getResources().getColor(
					android.R.color.white));
			holder.marker.setVisibility(View.INVISIBLE);
		} else {
			holder.nameText.setTextColor(context.getResources().getColor(
					R.color.grey));
			holder.rowView.setBackgroundColor(Color.parseColor("#f5f5f5"));
			holder.marker.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
}
