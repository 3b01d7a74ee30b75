/*
 * Holds one bus's numeric id, name and bus number, and equality is decided by the bus number
 * alone. Two instances with the same busNo are equal however busId and busName differ, so
 * hash-based collections treat them as one bus.
 */
package com.quatevex.model;

/**
 * 班车实体对象
 * 
 */
public class BusInfo {
    private int busId;

    private String busName;

    private String busNo;

    public int getBusId() {
	return busId;
    }

    public void setBusId(int busId) {
	this.busId = busId;
    }

    public void setBusName(String busName) {
	this.busName = busName;
    }

    public String getBusNo() {
	return busNo;
    }

    public void setBusNo(String busNo) {
	this.busNo = busNo;
    }

    @Override
    public boolean equals(Object obj) {
	boolean result = false;
	// instanceof also accepts subclasses, and a null busNo matches only another null busNo.
	if (obj != null && obj instanceof BusInfo) {
	    BusInfo bi = (BusInfo) obj;
	    result = this.busNo == null ? bi.getBusNo() == null : this.busNo.equals(bi.getBusNo());
	}
	return result;
    }

    @Override
    public int hashCode() {
	// Rests on busNo alone, as equals does; a null busNo adds 0.
	final int prime = 31;
	int result = 1;
	result = prime * result + ((busNo == null) ? 0 : busNo.hashCode());
	return result;
    }

    @Override
    public String toString() {
	return "Bus [busId=" + busId + ", busName=" + busName + ", busNo="
		+ busNo + "]";
    }

}
