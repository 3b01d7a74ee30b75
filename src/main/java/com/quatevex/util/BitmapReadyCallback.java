/*
 * Receives a loaded bitmap along with the requester's target file name.
 */
package com.quatevex.util;

import android.graphics.Bitmap;

public interface BitmapReadyCallback {
	void onBitmapReady(final String fileName,Bitmap bitmap);
}
