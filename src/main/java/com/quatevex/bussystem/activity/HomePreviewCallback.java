package com.quatevex.bussystem.activity;

import android.hardware.Camera;

class HomePreviewCallback implements Camera.PreviewCallback {
    final HomeActivity activity;

    HomePreviewCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPreviewFrame(byte[] _nv21, Camera camera) {
        // Frames are dropped while no card reader exists. Otherwise each frame is passed on with
        // the current mode and camera id.
        if (activity.cardReader != null) {
            int fpsMode = activity.mode;
            int cameraId = activity.cameraId;
            activity.cardReader.onPreviewFrame(fpsMode, _nv21, camera, cameraId);
        }
    }
}
