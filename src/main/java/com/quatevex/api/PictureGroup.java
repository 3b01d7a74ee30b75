/*
 * Result carrying FamilyDetails entries, a title string and an int count, next to BaseRecord's
 * code and message.
 */
package com.quatevex.api;

import com.quatevex.model.FamilyDetails;

import java.util.ArrayList;

/**
 * 孩子与家长列表结果
 */
public class PictureGroup extends BaseRecord {

	/**
	 * 查询类型
	 */
	private int count;

	/**
	 * 学校ID
	 */
	private String title;

	/**
	 * Stays null until setPictures runs; getPictures hands back that same list, not a copy.
	 */
	private ArrayList<FamilyDetails> pictures;

	public void setCount(int count) {
		this.count = count;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<FamilyDetails> getPictures() {
		return pictures;
	}

	public void setPictures(ArrayList<FamilyDetails> pictures) {
		this.pictures = pictures;
	}
}
