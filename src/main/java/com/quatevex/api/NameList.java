/*
 * Result holding a list of SignRecord items beside BaseRecord's code and message; getItems returns
 * that same list.
 */
package com.quatevex.api;

import com.quatevex.model.SignRecord;

import java.util.ArrayList;

/**
 * 上下车记录上传结果
 */
public class NameList extends BaseRecord {

	private ArrayList<SignRecord> items;

	public ArrayList<SignRecord> getItems() {
		return items;
	}

	public void setItems(ArrayList<SignRecord> items) {
		this.items = items;
	}
}
