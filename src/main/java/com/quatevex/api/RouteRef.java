/*
 * Result wrapping one DeviceInfo, kept in route, next to BaseRecord's code and message; null until
 * set.
 */
package com.quatevex.api;

import com.quatevex.model.DeviceInfo;

/**
 * 用户信息结果
 */
public class RouteRef extends BaseRecord {

	private DeviceInfo route;

	public DeviceInfo getRoute() {
		return route;
	}

	public void setRoute(DeviceInfo route) {
		this.route = route;
	}
}
