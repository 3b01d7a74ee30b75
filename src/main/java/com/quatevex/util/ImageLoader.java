/*
 * Process-wide wrapper around Universal Image Loader's singleton. It can show a placeholder
 * resource, or display a URL with memory and disk caching and traffic counting through
 * ImageLoadProgressListener. It can also load a bitmap into a BitmapReadyCallback through
 * BitmapSaveListener, or display a local file. Each method catches and prints exceptions instead
 * of throwing them.
 */
package com.quatevex.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoader {

	/**
	 * Computed at class initialization, so the application instance must already be available when
	 * this class is first used.
	 */
	public static final String imageCacheDir = BusApplication.getInstance().getString(2131230731) + "/Image/cache_img";
	private final int screenWidth = 720;
	private final int screenHeight = 1280;

	public ImageLoader() {

	}

	/**
	 * Creates the shared instance on first use; the re-check inside the lock keeps two threads
	 * from both creating one.
	 */
	public static ImageLoader getInstance() {
		if (instance != null) {
			return instance;
		} else {
			synchronized (ImageLoader.class) {
				if (instance == null) {
					instance = new ImageLoader();
				}
				return instance;
			}
		}
	}

	private static ImageLoader instance = null;

	public void showResource(ImageView view, int defaultBg) {
		try {
			// Cancelling any pending task on the view first keeps a late load from overwriting the
			// placeholder.
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().cancelDisplayTask(view);
			view.setImageResource(defaultBg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayImage(ImageView view, String imageUrl, int defaultBg) {
		try {
			// RGB_565 uses 2 bytes per pixel instead of 4; defaultBg is shown while loading, on
			// failure and for an empty URI.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageOnFail(defaultBg).showImageForEmptyUri(defaultBg).showImageOnLoading(defaultBg).bitmapConfig(Bitmap.Config.RGB_565).build();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(imageUrl, view, options, null, new ImageLoadProgressListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadBitmap(String fileName, String imageUrl, BitmapReadyCallback callback) {
		try {
			// Memory caching is off because the bitmap goes only to the callback, not into a view.
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(imageUrl, options, new BitmapSaveListener(this, callback, fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayFile(final ImageView img, String filePath, final int defRes) {
		try {
			// A null or empty path falls back to the placeholder resource.
			if (!TextUtils.isEmpty(filePath)) {
				DisplayImageOptions displayImageOptions;
				displayImageOptions = new DisplayImageOptions.Builder().showImageForEmptyUri(defRes).showImageOnFail(defRes).cacheOnDisk(false).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
				com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("file://" + filePath, img, displayImageOptions);

			} else {
				this.showResource(img, defRes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
