/*
 * Application singleton that starts shared services and holds the session and the downloaded bus
 * lines for the rest of the app. onCreate stores the instance, creates a thread pool, and sets up
 * image loading, speech and the database; AppConfig, and PrefsHelper given a null context, rely on
 * that instance. Bus lines arrive through setBusLines, which also makes sure the bus number saved
 * under "school_busno" names a bus that exists. The lookup methods then search those lines by
 * route id or bus number, and the session id lives in a field backed by the "szyBus" preferences.
 */
package com.quatevex.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.iflytek.cloud.SpeechUtility;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.BusInfo;
import com.quatevex.model.BusLine;
import com.quatevex.model.DeviceInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BusApplication extends Application {

	/**
	 * Null until onCreate runs; getInstance returns it without checking.
	 */
	private static BusApplication instance = null;

	public static BusApplication getInstance() {
		return instance;
	}

	/**
	 * One list object for the app's life: setBusLines refills it in place, so lists returned
	 * earlier by getBusLines see the new lines.
	 */
	private ArrayList<BusLine> busLines = new ArrayList<BusLine>();

	private String sessionId;
	private ExecutorService executor;
	private DeviceInfo userInfo;
	private boolean loading = false;
	private String schoolName = "";
	private boolean enabled = true;

	private boolean pending = false;
	private boolean ready = false;

	public static void initImageLoader(Context context) {
		// The disk cache lives in the app's own cache directory named by
		// ImageLoader.imageCacheDir, with each file named by the MD5 of its URI.
		File cacheDir = com.nostra13.universalimageloader.utils.StorageUtils.getOwnCacheDirectory(context, ImageLoader.imageCacheDir);
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
		config.threadPriority(3);
		config.denyCacheImageMultipleSizesInMemory();
		config.diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
		config.diskCache(new com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache(cacheDir));
		// Images held in memory are decoded to at most 720 by 1280 pixels, and the disk limit is
		// 50 * 1024 * 1024 = 52,428,800 bytes.
		config.memoryCacheExtraOptions(720, 1280);
		config.diskCacheSize(50 * 1024 * 1024);
		// LIFO loads the most recently requested image first.
		config.tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.LIFO);
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config.build());
	}

	/**
	 * Returns the bus id whose bus number equals busNo on lines with this routeId, or -1 if
	 * none match. If several lines share the routeId, the match on the last one wins.
	 */
	public int findBusId(String routeId, String busNo) {
		int busId = -1;
		for (int i = 0; i < busLines.size(); i++) {
			BusLine bl = busLines.get(i);
			// routeId and busNo must be non-null because equals is called on them; the break only
			// leaves the bus loop, so later lines are still searched.
			if (routeId.equals(bl.getRouteId())) {
				ArrayList<BusInfo> bis = bl.getBuses();
				if ((bis != null) && (bis.size() > 0)) {
					Iterator<BusInfo> itor = bis.iterator();
					while (itor.hasNext()) {
						BusInfo bi = itor.next();
						if (busNo.equals(bi.getBusNo())) {
							busId = bi.getBusId();
							break;
						}
					}
				}
			}
		}
		return busId;
	}

	public void setUserInfo(DeviceInfo userInfo) {
		this.userInfo = userInfo;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Copies into the existing list rather than replacing it, then re-checks the saved bus number
	 * against the new lines.
	 */
	public void setBusLines(ArrayList<BusLine> busLines) {
		this.busLines.clear();
		this.busLines.addAll(busLines);
		ensureDefaultBusno();
	}

	/**
	 * Returns the id of the first bus numbered busNo on each line, in line order; if lines A and B
	 * both carry bus "8" with ids 3 and 7, the result is [3, 7], and it is empty when nothing
	 * matches.
	 */
	public ArrayList<Integer> findBusIds(String busNo) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < busLines.size(); i++) {
			ArrayList<BusInfo> bis = busLines.get(i).getBuses();
			if ((bis != null) && (bis.size() > 0)) {
				Iterator<BusInfo> itor = bis.iterator();
				while (itor.hasNext()) {
					BusInfo bi = itor.next();
					if (busNo.equals(bi.getBusNo())) {
						ids.add(bi.getBusId());
						break;
					}
				}
			}
		}
		return ids;
	}

	public void logout() {
		try {
			// Only the in-memory id is cleared; getSessionId reads "Ssession_id" from the szyBus
			// preferences again on its next call.
			setSessionId(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This wipes the "SettingParams_tag" preference file, which is separate from the "szyBus"
		// file that PrefsHelper uses.
		clearPreferences();
	}

	public String getSessionId() {
		// Loads lazily: a null or empty field triggers a read of "Ssession_id", which gives ""
		// when nothing is stored, so an empty id is read again on every call.
		if (TextUtils.isEmpty(sessionId)) {
			PrefsHelper prefs = new PrefsHelper(this);
			sessionId = prefs.getString("Ssession_id");
		}
		return sessionId;
	}

	/**
	 * No push client runs here, so this is the stored push key, or "" when none is stored.
	 */
	public String getPushKey() {
		return new PrefsHelper(this).getString("geitui_pushkey");
	}

	/**
	 * Falls back to routeId itself when no line matches, so an unknown "R9" maps to "R9".
	 */
	public String mapLineName(String routeId) {
		String name = routeId;
		for (BusLine bl : getBusLines()) {
			if (bl.getRouteId().equals(routeId)) {
				name = bl.getRouteName();
				break;
			}
		}
		return name;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void clearPreferences() {
		SharedPreferences preferences = getSharedPreferences(
				"SettingParams_tag", MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
	}

	public ArrayList<BusLine> getBusLines() {
		return busLines;
	}

	/**
	 * Returns the route id, not a name, of the first line carrying the bus saved under
	 * "school_busno", or "" if no line does.
	 */
	public String getCurrentLineName() {
		PrefsHelper prefs = new PrefsHelper(BusApplication.getInstance());
		String busno = prefs.getString("school_busno");
		for (int i = 0; i < busLines.size(); i++) {
			BusLine bl = busLines.get(i);
			ArrayList<BusInfo> buses = bl.getBuses();
			if ((buses != null) && (buses.size() > 0)) {
				Iterator<BusInfo> itor = buses.iterator();
				while (itor.hasNext()) {
					BusInfo bi = itor.next();
					if (busno.equals(bi.getBusNo())) {
						return bl.getRouteId();
					}
				}
			}
		}
		return "";
	}

	/**
	 * Collects the route id of every line carrying the saved bus, once per line, in line order.
	 */
	public ArrayList<String> getCurrentLineNames() {
		ArrayList<String> names = new ArrayList<String>();
		PrefsHelper prefs = new PrefsHelper(BusApplication.getInstance());
		String busno = prefs.getString("school_busno");
		for (int i = 0; i < busLines.size(); i++) {
			BusLine bl = busLines.get(i);
			ArrayList<BusInfo> buses = bl.getBuses();
			if ((buses != null) && (buses.size() > 0)) {
				Iterator<BusInfo> itor = buses.iterator();
				while (itor.hasNext()) {
					BusInfo bi = itor.next();
					if (busno.equals(bi.getBusNo())) {
						names.add(bl.getRouteId());
						break;
					}
				}
			}
		}
		return names;
	}

	/**
	 * Keeps the saved bus number usable: if no line reports having it, the first non-empty bus
	 * number found, scanning lines and then their buses in order, is saved instead; an empty line
	 * list writes nothing.
	 */
	public void ensureDefaultBusno() {
		PrefsHelper preferences = new PrefsHelper(BusApplication.getInstance());
		String busno = preferences.getString("school_busno");
		Iterator<BusLine> itor = busLines.iterator();
		boolean exists = false;
		while (itor.hasNext()) {
			BusLine bl = itor.next();
			exists = bl.hasBusNo(busno);
			if (exists) {
				break;
			}
		}
		if (!exists && busLines != null && !busLines.isEmpty()) {
			for (int i = 0; i < busLines.size(); i++) {
				ArrayList<BusInfo> buses = busLines.get(i).getBuses();
				boolean found = false;
				if ((buses != null) && (buses.size() > 0)) {
					Iterator<BusInfo> itor_bus = buses.iterator();
					while (itor_bus.hasNext()) {
						BusInfo bi = itor_bus.next();
						// Buses without a number are skipped, so with a saved "5" that no line has
						// and a first line whose buses are numbered "" and "8", "8" is saved.
						if (TextUtils.isEmpty(bi.getBusNo())) {
							continue;
						}
						preferences.setString("school_busno", bi.getBusNo());
						found = true;
						break;
					}
				}
				if (found) {
					break;
				}
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first because AppConfig and PrefsHelper read it through getInstance.
		instance = this;
		if (executor == null) {
			executor = Executors.newCachedThreadPool();
		}
		initImageLoader(getApplicationContext());
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		DatabaseHelper dbHelper = DatabaseHelper.getInstance();
		dbHelper.createStores();
	}
}
