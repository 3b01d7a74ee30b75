/*
 * Thin wrapper over the "szyBus" SharedPreferences file. Getters return the stored value or a
 * default, which is "" or 0 when the caller gives none, and every setter commits at once on the
 * calling thread. A null context falls back to the BusApplication instance, which must already
 * exist.
 */
package com.quatevex.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
	private SharedPreferences.Editor editor;
	/**
	 * Shared by all helpers; a change affects only helpers created afterwards.
	 */
	public static int mode = Context.MODE_PRIVATE;
	private SharedPreferences prefs;

	public PrefsHelper(Context context) {
		if (context != null) {
			prefs = context.getSharedPreferences("szyBus", mode);
			editor = prefs.edit();
		} else {
			prefs = BusApplication.getInstance().getSharedPreferences(
					"szyBus", mode);
			editor = prefs.edit();
		}
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setInt(String key, int value) {
		editor.putInt(key, value);
		// commit writes synchronously, so a helper created right after sees the value.
		editor.commit();
	}
	
	public void setLong(String key, long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public void setString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public void setBoolean(String key, boolean value) {
		editor.putBoolean(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public int getIntOrDefault(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public String getStringOrDefault(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public boolean getBooleanOrDefault(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void removeKey(String key) {
		editor.remove(key);
		editor.commit();
	}
}
