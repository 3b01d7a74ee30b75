package com.quatevex.takecard;

/**
 * cardNo carries the card number passed to PhotoCapturer.enqueue, and type carries its record type.
 */
class CaptureRequest {

    final PhotoCapturer owner;
    String cardNo;
    int type;

    CaptureRequest(PhotoCapturer capturer) {
        this.owner = capturer;
    }
}
