/*
 * Result holding one BusLine next to BaseRecord's code and message; it can only be set.
 */
package com.quatevex.api;

import com.quatevex.model.BusLine;

/**
 * 学校信息结果
 */
public class ItemRef extends BaseRecord {

	private BusLine item;

	public void setItem(BusLine item) {
		this.item = item;
	}
}
