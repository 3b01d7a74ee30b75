package com.quatevex.takecard;

/**
 * path carries the key passed to PhotoCapturer.enqueue, and retryCount carries its retry value.
 */
class CaptureRequest {

    final PhotoCapturer owner;
    String path;
    int retryCount;

    CaptureRequest(PhotoCapturer controller) {
        this.owner = controller;
    }
}
