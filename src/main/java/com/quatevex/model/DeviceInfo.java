/*
 * Serializable holder for one device's id, name, install location, numeric status and remark,
 * filled through setters. It defines no equals or hashCode, so two instances are equal only when
 * they are the same object.
 */
package com.quatevex.model;

import java.io.Serializable;

/**
 * 
 * 设备实体类
 * 
 */
public class DeviceInfo implements Serializable {

    /**
     * 设备ID
     */
    private String deviceId;

    /**
     * 设备名称
     */
    private String deviceName;

    /**
     * 设备安装位置
     */
    private String location;

    /**
     * 状态
     */
    private int status;

    /**
     * 备注
     */
    private String remark;

    public String getDeviceName() {
	return deviceName;
    }

    /**
     * Any int is stored, and no range is checked for status.
     */
    public void setStatus(int status) {
	this.status = status;
    }

    public void setDeviceId(String deviceId) {
	this.deviceId = deviceId;
    }

    public String getLocation() {
	return location;
    }

    public void setDeviceName(String deviceName) {
	this.deviceName = deviceName;
    }

    public int getStatus() {
	return status;
    }

    public void setLocation(String location) {
	this.location = location;
    }

    public String getRemark() {
	return remark;
    }

    public void setRemark(String remark) {
	this.remark = remark;
    }

}
