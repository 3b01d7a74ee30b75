package com.quatevex.api;

/**
 * 接口返回结果基类
 * 
 * The server's returncode and message. Name, code and return code are one value; alias and
 * message are one value.
 */
public class BaseRecord {

	/**
	 * 返回码
	 */
	private String code;

	/**
	 * 返回信息
	 */
	private String message;

	public String getName() {
		return code;
	}

	public void setName(String name) {
		this.code = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getReturnCode() {
		return code;
	}

	public void setReturnCode(String returnCode) {
		this.code = returnCode;
	}

	public String getAlias() {
		return message;
	}

	public void setAlias(String alias) {
		this.message = alias;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
