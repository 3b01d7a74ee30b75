/*
 * List result holding BusLine items beside BaseRecord's code and message; getItems returns the
 * stored list itself, null until set.
 */
package com.quatevex.api;

import com.quatevex.model.BusLine;

import java.util.ArrayList;

/**
 * 学校列表结果
 */
public class ItemList extends BaseRecord {

	private ArrayList<BusLine> items;

	public ArrayList<BusLine> getItems() {
		return items;
	}

	public void setItems(ArrayList<BusLine> items) {
		this.items = items;
	}
}
