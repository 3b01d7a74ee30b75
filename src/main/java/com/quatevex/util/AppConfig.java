/*
 * Static paths and sizes computed once when the class loads, so BusApplication.onCreate must have
 * set the application instance before any field is read.
 */
package com.quatevex.util;

import android.os.Environment;

import java.io.File;
import com.quatevex.bussystem.R;

public class AppConfig {

	/**
	 * Resolves to the external storage root, then the app_dir string, then Image; the cache
	 * threads scan and delete files under this same path.
	 */
	public static final String imageDir = Environment.getExternalStorageDirectory() + File.separator + 
									BusApplication.getInstance().getString(R.string.app_dir) + 
									File.separator + "Image";
	
	/**
	 * Thumbnail size and gaps are given in dp and stored as pixels for this device's density.
	 */
	public static final int thumbWidth = DensityUtils.dpToPx(BusApplication.getInstance(), 265.0f);
	public static final int thumbHeight = DensityUtils.dpToPx(BusApplication.getInstance(), 199.0f);
	public static final int gapX = DensityUtils.dpToPx(BusApplication.getInstance(), 11f);
	public static final int gapY = DensityUtils.dpToPx(BusApplication.getInstance(), 11f);
	public static String serverUrl = "http://api.example:8076/BusServer";
}
