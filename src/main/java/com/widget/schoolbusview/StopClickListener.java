/*
 * Handles taps on the stop list by highlighting the tapped row and reporting its bus number to the
 * registered OnItemSelectListener. It then shows that stop's lines in the route list and recolours
 * the panel. Nothing happens until both the stop adapter and a listener exist.
 */
package com.widget.schoolbusview;

import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;

import com.quatevex.model.BusLine;

import java.util.ArrayList;

class StopClickListener implements AdapterView.OnItemClickListener {
	final SchoolbusView owner;

	StopClickListener(SchoolbusView owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (owner.stopAdapter == null || owner.selectListener == null) {
			return;
		}
		owner.stopAdapter.setSelectedPosition(position);
		owner.selectedStop = position;
		owner.selectListener.onStopSelected(owner.stops.get(position).getBusNo());

		// The route list is only swapped once setRoutes has created its adapter.
		if (owner.routeAdapter != null) {
			ArrayList<BusLine> routes = owner.routesByStop.get(owner.stops.get(
					position).getBusNo());
			owner.routeAdapter.setRoutes(routes);

			if (owner.stops.size() > routes.size())
				owner.panel.setBackgroundColor(Color.parseColor("#FFFFFF"));
			else
				owner.panel.setBackgroundColor(Color.parseColor("#F5F5F5"));
		}
	}
}
