/*
 * Keeps a running count of bytes moved in one month, split into Wi-Fi and other networks, stored
 * as one JSON value under "sp_traffic". recordTraffic stamps the current year and month,
 * addTraffic reads, adds to and rewrites that value, and getRecord returns the value only when it
 * matches the month asked for. The synchronized methods keep that read, add and write together
 * within this instance.
 */
package com.quatevex.util;

import java.util.Calendar;

import org.json.JSONObject;

public class TrafficRecorder {
	
	private static TrafficRecorder instance = null;
	
	public static TrafficRecorder getInstance(){
		if (instance == null) {
			instance = new TrafficRecorder();
		}
		return instance;
	}
	
	private TrafficRecorder(){
		initialize();
	}
	
	private synchronized void initialize(){
	}
	
	public synchronized TrafficRecord getRecord(int year,int month){
		TrafficRecord result = null;
		PrefsHelper sp = new PrefsHelper(null);
		String local = sp.getStringOrDefault("sp_traffic", "");
		try {
			if(!local.equals("")){
				JSONObject localRecord = new JSONObject(local);
				// A record for any other month yields null, so the first addition in a new month
				// starts again from zero and overwrites the old record.
				if(localRecord.optInt("year") == year && localRecord.optInt("month") == month)
					result = new TrafficRecord(year, month, localRecord.getLong("wifiSize"), localRecord.getLong("notWifiSize"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// flag: 0 为 wifi, 1 为非 wifi
	public synchronized void addTraffic(int year,int month,int flag, long value){
		TrafficRecord record = getRecord(year, month);
		PrefsHelper sp = new PrefsHelper(null);
		if(record == null)
			record = new TrafficRecord(year,month,0L,0L);
		// Any other flag leaves the counts unchanged but still rewrites the record.
		if(flag == 0)
			record.wifiSize += value;
		if(flag == 1)
			record.notWifiSize += value;
		
		try {
			JSONObject jo = new JSONObject();
			jo.put("year", record.year);
			jo.put("month", record.month);
			jo.put("wifiSize", record.wifiSize);
			jo.put("notWifiSize", record.notWifiSize);
			sp.setString("sp_traffic", jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void recordTraffic(long byteCount){
		// Zero and negative counts are ignored.
		if(byteCount <= 0)
			return;
		
		Calendar currTime = Calendar.getInstance();
		currTime.setTimeInMillis(System.currentTimeMillis());
		boolean wifiOrNot = NetworkUtil.isWifiConnected(BusApplication.getInstance());
		// Calendar months start at 0, hence the +1: January is stored as 1.
		addTraffic(currTime.get(Calendar.YEAR), currTime.get(Calendar.MONTH)+1, wifiOrNot ? 0 : 1, byteCount);
	}
}
