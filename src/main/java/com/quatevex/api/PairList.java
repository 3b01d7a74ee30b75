/*
 * Query result with two SignRecord lists, first and second, beside BaseRecord's code and message;
 * both are set-only and null until set.
 */
package com.quatevex.api;

import com.quatevex.model.SignRecord;

import java.util.ArrayList;

/**
 * 上下车记录查询结果
 */
public class PairList extends BaseRecord {

	/**
	 * 上车记录
	 */
	private ArrayList<SignRecord> first;

	/**
	 * 下车记录
	 */
	private ArrayList<SignRecord> second;

	public void setFirst(ArrayList<SignRecord> first) {
		this.first = first;
	}

	public void setSecond(ArrayList<SignRecord> second) {
		this.second = second;
	}
}
