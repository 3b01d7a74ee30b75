/*
 * Version result: extends BaseRecord, so one object carries the server's code and message beside
 * the label, detail, note and level fields, each a plain getter and setter pair, while owner and
 * status have setters only; level is a plain int that is 0 until set.
 */
package com.quatevex.api;

/**
 * 版本信息
 */
public class Detail extends BaseRecord {

	/**
	 * 版本号
	 */
	private String label;

	/**
	 * 下载地址
	 */
	private String detail;

	/**
	 * 更新说明
	 */
	private String note;

	private String owner;

	private String status;

	/**
	 * 1 为强制更新
	 */
	private int level;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
