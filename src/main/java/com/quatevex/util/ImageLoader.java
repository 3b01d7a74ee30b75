package com.quatevex.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.c.a.b.d_2;
import com.c.a.b.f_2;
import com.c.a.b.g_2;

public class ImageLoader {

	public static final String imageCacheDir = BusApplication.getInstance().getString(2131230731) + "/Image/cache_img";
	private final int screenWidth = 720;
	private final int screenHeight = 1280;

	public ImageLoader() {

	}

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
			g_2.a().a(view);
			view.setImageResource(defaultBg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayImage(ImageView view, String imageUrl, int defaultBg) {
		try {
			d_2 options = new f_2().a(true).b(true).c(true).c(defaultBg).b(defaultBg).a(defaultBg).a(Bitmap.Config.RGB_565).a();
			g_2.a().a(imageUrl, view, options, null, new ImageLoadProgressListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadBitmap(String fileName, String imageUrl, BitmapReadyCallback callback) {
		try {
			d_2 options = new f_2().a(false).b(true).c(true).a(Bitmap.Config.RGB_565).a();
			g_2.a().a(imageUrl, options, new BitmapSaveListener(this, callback, fileName));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void displayFile(final ImageView img, String filePath, final int defRes) {
		try {
			if (!TextUtils.isEmpty(filePath)) {
				d_2 displayImageOptions;
				displayImageOptions = new f_2().b(defRes).c(defRes).b(false).c(true).a(Bitmap.Config.RGB_565).a();
				g_2.a().a("file://" + filePath, img, displayImageOptions);

			} else {
				this.showResource(img, defRes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
