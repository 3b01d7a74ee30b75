package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.dialog.ItemSelectListener;
import com.quatevex.model.FamilyDetails;

class RecordCallback implements ItemSelectListener {
    final ShowRecordTask task;

    RecordCallback(ShowRecordTask task) {
        this.task = task;
    }

    @Override
    public void onItemSelected(FamilyDetails user, int searchType, long signTime) {
        // Passes the chosen user, search type and sign time back to the photo taker, if one
        // exists.
        if (task.listener.activity.photoTaker != null) {
            task.listener.activity.photoTaker.onUserSelected(searchType, user, signTime);
        }
    }
}
