/*
 * Compound widget holding a stop list and a route list. setRoutes flattens the given BusLines into
 * distinct stops plus a map from each stop's bus number to the lines serving it. It then builds
 * both adapters through updateAdapters. StopClickListener reads these package-level fields
 * directly to move the selection and swap the routes shown.
 */
package com.widget.schoolbusview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.quatevex.model.BusInfo;
import com.quatevex.model.BusLine;

import java.util.ArrayList;
import java.util.HashMap;
import com.quatevex.bussystem.R;

public class SchoolbusView extends LinearLayout {

	ArrayList<BusInfo> stops = new ArrayList<BusInfo>();
	@SuppressLint("UseSparseArrays")
	HashMap<String, ArrayList<BusLine>> routesByStop = new HashMap<String, ArrayList<BusLine>>();
	StopAdapter stopAdapter;
	OnItemSelectListener selectListener;
	RouteAdapter routeAdapter;
	/**
	 * Index into stops of the highlighted stop, or -1 when none is selected.
	 */
	int selectedStop = -1;
	View panel;
	
	private BusnoListView stopList;
	private BusnoListView routeList;

	public SchoolbusView(Context context) {
		super(context);
		initViews(context);
	}

	public SchoolbusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.schoolbus_view, this, true);

		panel = findViewById(R.id.linear_panel);
		stopList = (BusnoListView) findViewById(R.id.busno_list);
		routeList = (BusnoListView) findViewById(R.id.route_list);
		stopList.setOnItemClickListener(new StopClickListener(this));
	}

	private void updateAdapters(Context context, String selectedName) {

		if (stopAdapter == null) {
			stopAdapter = new StopAdapter(context, stops, selectedName);
			stopList.setAdapter(stopAdapter);
		} else {
			stopAdapter.setSelectedName(selectedName);
			stopAdapter.notifyDataSetChanged();
		}

		selectedStop = stopAdapter.getSelectedPosition();
		if (!routesByStop.isEmpty()) {
			// The route list shows the selected stop's lines, or the first stop's lines when
			// selectedStop is -1.
			ArrayList<BusLine> routes = routesByStop.get(stops.get(selectedStop == -1 ? 0
				: selectedStop).getBusNo());
			if (routeAdapter == null) {
				routeAdapter = new RouteAdapter(context, routes);
				routeList.setAdapter(routeAdapter);
			} else {
				routeAdapter.notifyDataSetChanged();
			}
			
			// The panel background depends on whether there are more stops than routes, and
			// StopClickListener repeats this rule after each tap.
			if (routes != null) {
				if (stops.size() > routes.size())
					panel.setBackgroundColor(Color.parseColor("#FFFFFF"));
				else
					panel.setBackgroundColor(Color.parseColor("#F5F5F5"));
			}
		}
		
	}

	public void setRoutes(Context context, ArrayList<BusLine> routes, String selectedName) {
		// A null list leaves the current data and adapters untouched.
		if (routes == null)
			return;

		routesByStop.clear();
		stops.clear();
		for (BusLine route : routes) {

			for (BusInfo stop : route.getBuses()) {
				// contains relies on BusInfo.equals, so a stop served by several lines is listed
				// once, in first-seen order.
				if (!stops.contains(stop))
					stops.add(stop);

				ArrayList<BusLine> availableRoutes = routesByStop.get(stop.getBusNo());
				if (availableRoutes == null) {
					availableRoutes = new ArrayList<BusLine>();
					availableRoutes.add(route);
					routesByStop.put(stop.getBusNo(), availableRoutes);
				} else {
					if (!availableRoutes.contains(route))
						availableRoutes.add(route);
				}
			}
		}

		// Dropping both adapters makes updateAdapters build new ones for the fresh data rather
		// than just refreshing the old ones.
		stopAdapter = null;
		routeAdapter = null;

		updateAdapters(context, selectedName);
	}

	public void setOnItemSelectListener(OnItemSelectListener listener) {
		this.selectListener = listener;
	}

}
