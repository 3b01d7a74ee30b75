/*
 * Static helpers that identify the device and app: a brand-plus-model string, the installed
 * version name, values from a JSON config file on external storage, and a device id. The id falls
 * back to a stored random UUID. readServerUrl and readUploadHost both go through readConfig, which
 * re-reads the file on every call.
 */
package com.quatevex.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.UUID;

import org.json.JSONObject;

public class DeviceUtil {
	public static String getDeviceModel() {
		// Brand and model are joined with no separator.
		return Build.BRAND + Build.MODEL;
	}

	/**
	 * Returns "" if the package lookup throws.
	 */
	public static String getVersionName(Context context) {
		String result = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			result = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public static String readServerUrl() {
		return readConfig("url");
	}

	// 七牛上传地址 "host:port", 未设置时为""
	public static String readUploadHost() {
		return readConfig("upload");
	}

	/**
	 * Returns "" when storage is not mounted or the file is absent. It also returns "" when the
	 * content is not valid JSON or the key is missing, since optString gives "" for an absent key.
	 */
	private static String readConfig(String key) {
		String result = "";
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File sdRoot = Environment.getExternalStorageDirectory();
				String filePath = sdRoot.toString() + File.separator + "bus_serverurl_config.txt";
				File file = new File(filePath);
				if (file.exists()) {
					FileInputStream in = new FileInputStream(file);
					byte[] mChars = new byte[128];
					String getStr = "";
					int length = 0;
					// Reads 128-byte chunks until read returns -1 at the end of the file,
					// concatenating the decoded text.
					do {
						length = in.read(mChars);
						if (length > 0) {
							String cs = new String(mChars, 0, length);// 使用读到的byte长度转换对应长度的字符串，否则会出现脏数据
							getStr = getStr.concat(cs);
						}
					} while (length > 0);
					JSONObject json = new JSONObject(getStr);
					result = json.optString(key);
					in.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Uses the telephony id when it is non-empty. Otherwise it reads "my_device_key" from
	 * PrefsHelper, and if that is empty it generates a UUID and stores it under the same key for
	 * later calls.
	 */
	public static String getDeviceId(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = mTelephonyManager.getDeviceId();

		if (TextUtils.isEmpty(tmDevice)) {
			PrefsHelper prefs = new PrefsHelper(context);
			String deviceKey = prefs.getString("my_device_key");
			if (TextUtils.isEmpty(deviceKey)) {
				deviceKey = UUID.randomUUID().toString();
				prefs.setString("my_device_key", deviceKey);
			}
			return deviceKey;
		} else {
			return tmDevice;
		}
	}
}
