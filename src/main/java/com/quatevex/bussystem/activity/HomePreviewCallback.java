package com.quatevex.bussystem.activity;

import android.hardware.Camera;

class HomePreviewCallback implements Camera.PreviewCallback {
    final HomeActivity activity;

    HomePreviewCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] nv21, Camera camera) {
        // Frames are dropped while no photo taker exists. Otherwise each frame is passed on with
        // the current orientation and camera id.
        if (activity.photoTaker != null) {
            activity.photoTaker.onPreviewFrame(activity.orientation, nv21, camera, activity.cameraId);
        }
    }
}
