package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.ItemSelectListener;
import com.quatevex.model.FamilyDetails;

class RecordCallback implements ItemSelectListener {
    final ShowRecordTask task;

    RecordCallback(ShowRecordTask task) {
        this.task = task;
    }

    @Override
    public void onItemSelected(FamilyDetails user, int searchType, long cardNo) {
        // Passes the chosen user, search type and card number back to the card reader, if one
        // exists.
        if (task.listener.activity.cardReader != null) {
            task.listener.activity.cardReader.onUserSelected(searchType, user, cardNo);
        }
    }
}
