package com.quatevex.util;

import android.view.View;

class ImageLoadProgressListener implements com.c.a.b.f.b_2 {
	final ImageLoader imageLoader;
	ImageLoadProgressListener(ImageLoader imageLoader) {
		super();
		this.imageLoader = imageLoader;
	}


	@Override
	public void a(String imageUri, View view, int current, int total) {
		if(current>=total){
			if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
				//记录流量
				TrafficRecorder.getInstance().recordTraffic(total);
			}
		}
	}
}
