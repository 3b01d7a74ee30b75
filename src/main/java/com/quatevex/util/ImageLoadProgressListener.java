/*
 * Universal Image Loader progress listener that, once current reaches total, passes the total byte
 * count to TrafficRecorder if a network is available.
 */
package com.quatevex.util;

import android.view.View;

class ImageLoadProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener {
	final ImageLoader imageLoader;
	ImageLoadProgressListener(ImageLoader imageLoader) {
		super();
		this.imageLoader = imageLoader;
	}


	@Override
	public void onProgressUpdate(String imageUri, View view, int current, int total) {
		// Intermediate progress updates are ignored; only the update where current >= total is
		// counted.
		if(current>=total){
			if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
				//记录流量
				TrafficRecorder.getInstance().recordTraffic(total);
			}
		}
	}
}
