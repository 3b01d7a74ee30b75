/*
 * Result holding two strings, url and token, beside BaseRecord's code and message; each is null
 * until its setter runs.
 */
package com.quatevex.api;

/**
 * 上传凭证结果
 */
public class TextEntry extends BaseRecord {

	/**
	 * 图片地址规则
	 */
	private String url;

	/**
	 * 上传凭证
	 */
	private String token;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
