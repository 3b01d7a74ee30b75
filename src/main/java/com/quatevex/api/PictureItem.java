/*
 * Result carrying a path string and an int index next to BaseRecord's code and message; index is 0
 * until set.
 */
package com.quatevex.api;

/**
 * 登录结果
 */
public class PictureItem extends BaseRecord {

	/**
	 * 会话ID
	 */
	private String path;

	/**
	 * 登录状态, 2 为首次登录
	 */
	private int index;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
