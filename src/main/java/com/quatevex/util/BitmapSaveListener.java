/*
 * Universal Image Loader listener that, once loading completes, passes the bitmap and the target
 * name stored at construction to a BitmapReadyCallback.
 */
package com.quatevex.util;

import android.graphics.Bitmap;
import android.view.View;

class BitmapSaveListener extends com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener{
	private final BitmapReadyCallback callback;
	private final String fileName;
	final ImageLoader imageLoader;
	
	BitmapSaveListener(ImageLoader imageloader,BitmapReadyCallback listener,String targetfilename) {
		super();
		this.imageLoader=imageloader;
		callback=listener;
		fileName=targetfilename;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Skips the callback when none was given or no bitmap was produced; the superclass is
		// notified either way.
		if(callback!=null&&loadedImage!=null){
			callback.onBitmapReady(fileName, loadedImage);
		}
		super.onLoadingComplete(imageUri, view, loadedImage);
	}
}
