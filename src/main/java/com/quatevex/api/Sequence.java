/*
 * Result holding one int value beside BaseRecord's code and message; 0 until set.
 */
package com.quatevex.api;

/**
 * GPS上报间隔结果
 */
public class Sequence extends BaseRecord {

	/**
	 * 间隔, 单位秒
	 */
	private int value;

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
