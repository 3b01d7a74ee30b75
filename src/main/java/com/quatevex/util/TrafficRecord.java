package com.quatevex.util;

/**
 * One month's traffic in bytes, as TrafficRecorder stores it.
 */
public class TrafficRecord {

	public int year;

	public int month;

	/**
	 * Wi-Fi 流量
	 */
	public long wifiSize;

	/**
	 * 移动网络流量
	 */
	public long notWifiSize;

	public TrafficRecord(int year, int month, long wifiSize, long notWifiSize) {
		this.year = year;
		this.month = month;
		this.wifiSize = wifiSize;
		this.notWifiSize = notWifiSize;
	}
}
