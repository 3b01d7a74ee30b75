/*
 * Runnable that reloads the upload-record list for activity.busNo from recordDao, putting
 * unuploaded records before uploaded ones. It reports progress through activity.handler: message 2
 * once the pending count is known, then 0 or 1 for an empty or filled list.
 */
package com.quatevex.bussystem.activity;

import java.util.ArrayList;

class RecordLoadRunnable implements Runnable {
    final RecordUploadActivity activity;

    RecordLoadRunnable(RecordUploadActivity recordUploadActivity) {
        activity = recordUploadActivity;
    }

    @Override
    public void run() {
        // Locking on activity.records keeps other code that synchronizes on the same list from
        // seeing it half-rebuilt.
        synchronized (this.activity.records) {
            ArrayList pendingList = new ArrayList();
            pendingList.addAll(this.activity.recordDao.getUnuploadedByBus(this.activity.busNo));
            this.activity.pendingCount = pendingList.size();
            // The count is sent before the uploaded records are read, so the pending number can
            // appear first. For example, with 3 unuploaded and 5 uploaded records, pendingCount is
            // 3 and records ends with 8 entries.
            this.activity.handler.sendEmptyMessage(2);
            pendingList.addAll(this.activity.recordDao.getUploadedByBus(this.activity.busNo));
            // The list is refilled in place instead of being replaced, so anything holding the
            // same list object sees the new contents.
            this.activity.records.clear();
            this.activity.records.addAll(pendingList);
        }
        // The size is read after the lock is released.
        this.activity.handler.sendEmptyMessage(this.activity.records.size() == 0 ? 0 : 1);
    }
}
