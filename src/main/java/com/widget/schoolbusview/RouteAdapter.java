/*
 * Feeds the route list with one row per BusLine, showing its route name. Each row's views are
 * looked up once and cached in a RouteViewHolder held as the row's tag, so recycled rows skip
 * findViewById. setRoutes swaps the list and refreshes the attached ListView.
 */
package com.widget.schoolbusview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatevex.model.BusLine;

import java.util.ArrayList;
import com.quatevex.bussystem.R;

public class RouteAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<BusLine> routes;

	/**
	 * Keeps the caller's list by reference, so later edits to it appear on the next refresh.
	 */
	public RouteAdapter(Context context, ArrayList<BusLine> routes) {
		this.context = context;
		this.routes = routes;
	}
	
	public void setRoutes(ArrayList<BusLine> routes) {
		this.routes = routes;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return routes == null ? 0 : routes.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RouteViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.route_item, null);
			holder = new RouteViewHolder(this);
			holder.nameText = (TextView) convertView.findViewById(R.id.name_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.lineView = convertView.findViewById(R.id.divider);
			convertView.setTag(holder);
		} else {
			holder = (RouteViewHolder) convertView.getTag();
		}
		
		// The software layer on the divider is applied only on API levels that have setLayerType,
		// which is why the NewApi lint check is suppressed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			holder.lineView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		String name = routes.get(position).getRouteName();
		holder.nameText.setText(name);
		holder.icon.setVisibility(View.GONE);

		return convertView;
	}

}
