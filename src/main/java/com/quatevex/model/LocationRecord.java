/*
 * Plain holder of a latitude and longitude as doubles, both 0.0 until set; neither setter checks
 * the range of its value.
 */
package com.quatevex.model;

/**
 * 位置信息
 */
public class LocationRecord {

	/**
	 * 纬度
	 */
	private double latitude;

	/**
	 * 经度
	 */
	private double longitude;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
