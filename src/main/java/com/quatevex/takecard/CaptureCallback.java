/*
 * Receives a swiped card's number, its type, the matched family details and the capture time.
 */
package com.quatevex.takecard;

import com.quatevex.model.FamilyDetails;

import java.util.ArrayList;

public interface CaptureCallback {
    void onCaptured(String cardNo, int type, ArrayList<FamilyDetails> list, long time);
}
