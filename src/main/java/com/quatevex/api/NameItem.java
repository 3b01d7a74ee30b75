/*
 * Result carrying one transaction index string beside BaseRecord's code and message, null until
 * setTransactionIndex runs.
 */
package com.quatevex.api;

/**
 * 短信验证码结果
 */
public class NameItem extends BaseRecord {

	/**
	 * 交易序号
	 */
	private String transactionIndex;

	public String getTransactionIndex() {
		return transactionIndex;
	}

	public void setTransactionIndex(String transactionIndex) {
		this.transactionIndex = transactionIndex;
	}
}
