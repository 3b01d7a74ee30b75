/*
 * Receives a coarse device orientation as degrees together with a matching index from 0 to 3.
 */
package com.ui.base.update;

public interface OrientationCallback {
	public void onOrientationChanged(int degree, int type);
}
