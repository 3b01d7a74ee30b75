/*
 * Ties the camera to the preview surface: creation opens the camera for the activity's camera id,
 * each change calls startPreview, and destruction releases the camera.
 */
package com.quatevex.bussystem.activity;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.quatevex.bussystem.dialog.LoadingDialog;

class HomeSurfaceCallback implements SurfaceHolder.Callback {
    final HomeActivity activity;

    HomeSurfaceCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        activity.startPreview(holder);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            synchronized (activity) {
                // The null check and the open share the activity's lock, so an existing camera is
                // reused instead of being opened a second time.
                if (activity.camera == null) {
                    activity.camera = Camera.open(activity.cameraId);
                }
            }
        } catch (Exception e) {
            // When opening fails the camera stays null, so setupPreview returns false, and the
            // loading dialog is shown instead.
            LoadingDialog.getInstance().show(activity);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        activity.releaseCamera();
    }
}
