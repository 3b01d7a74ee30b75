package com.quatevex.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 线路实体类
 * 
 */
public class BusLine implements Serializable {

    /**
     * 线路ID
     */
    private String routeId;

    /**
     * 线路名称
     */
    private String routeName;

    /**
     * 起始地
     */
    private String startPoint;

    /**
     * 结束地
     */
    private String endPoint;

    /**
     * 备注
     */
    private String remark;

    /**
     * 站牌数
     */
    private int stopCount;

    /**
     * 该线路对应所有车辆
     */
    private ArrayList<BusInfo> buses;

    public String getRouteId() {
	return routeId;
    }

    public void setStopCount(int stopCount) {
	this.stopCount = stopCount;
    }

    public void setRouteId(String routeId) {
	this.routeId = routeId;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getBuses and
     * hasBusNo.
     */
    public void setBuses(ArrayList<BusInfo> buses) {
	this.buses = buses;
    }

    public String getRouteName() {
	return routeName;
    }

    public void setRouteName(String routeName) {
	this.routeName = routeName;
    }

    public ArrayList<BusInfo> getBuses() {
	return buses;
    }

    public void setStartPoint(String startPoint) {
	this.startPoint = startPoint;
    }

    public void setEndPoint(String endPoint) {
	this.endPoint = endPoint;
    }

    public void setRemark(String remark) {
	this.remark = remark;
    }

    /**
     * Equal when routeId matches; every other field is ignored. A null or non-BusLine argument
     * gives false.
     */
    @Override
    public boolean equals(Object obj) {
	boolean result = false;
	if (obj != null && obj instanceof BusLine) {
	    BusLine l = (BusLine) obj;
	    result = this.routeId == null ? l.getRouteId() == null : this.routeId.equals(l.getRouteId());
	}
	return result;
    }

    // Rests on routeId alone, as equals does.
    @Override
    public int hashCode() {
	return routeId == null ? 0 : routeId.hashCode();
    }

    /**
     * True when some bus on this line has exactly this busNo. A null bus list, or a null or empty
     * busNo, returns false without searching. Calling busNo.equals means a bus whose busNo is null
     * simply does not match.
     */
    public boolean hasBusNo(String busNo) {
	if (this.buses != null && !TextUtils.isEmpty(busNo)) {
	    Iterator<BusInfo> bs = this.buses.iterator();
	    while (bs.hasNext()) {
		BusInfo tempBus = bs.next();
		if (busNo.equals(tempBus.getBusNo()))
		    return true;
	    }
	    return false;
	} else {
	    return false;
	}
    }
}
