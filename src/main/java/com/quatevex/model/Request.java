/*
 * Mutable task descriptor: an int type and two strings, key and value, all public and set
 * together.
 */
package com.quatevex.model;

/**
 * 后台请求任务
 */
public class Request {

	/**
	 * 任务类型
	 */
	public int type;

	/**
	 * 查询ID (车牌号)
	 */
	public String key;

	/**
	 * 学校ID
	 */
	public String value;

	public Request(int type, String key, String value) {
		this.type = type;
		this.key = key;
		this.value = value;
	}
}
