package com.quatevex.bussystem.activity;

import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;

import java.util.ArrayList;

/**
 * Card reader events: user matches, a read record, an unknown card and preview setup.
 */
public interface HomeScanCallback {

    void onRecords(int searchType, ArrayList<FamilyDetails> users, long now);

    void onCardRead(SignRecord record);

    void onUnknownCard(String cardNo);

    boolean setupPreview();
}
