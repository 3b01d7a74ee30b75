/*
 * Connectivity queries; a null context falls back to the application instance.
 */
package com.quatevex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {
	public static Boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm;
		if (context == null) {
			cm = (ConnectivityManager) BusApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		} else {
			cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (cm != null) {
			// Returns false when there is no service or no active network.
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				return ni.isAvailable();
			}
		}
		return false;
	}

	/**
	 * True only when the active network is Wi-Fi; an exception, a missing service or no active
	 * network all yield false.
	 */
	public static Boolean isWifiConnected(Context context) {
		ConnectivityManager cm;
		try {
			if (context == null) {
				cm = (ConnectivityManager) BusApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
			} else {
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null) {
					return ni.getType() == ConnectivityManager.TYPE_WIFI;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
