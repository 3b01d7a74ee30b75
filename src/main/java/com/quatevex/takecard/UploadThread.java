/*
 * Loop thread that uploads pending sign records for the current bus number, group by group,
 * through ApiClient.uploadSignRecords. If every group succeeds, it queries again at once. On a
 * timeout, a result name other than 10000, no network or no records, it waits up to 180 seconds or
 * until refresh or stop releases uploadPermits.
 */
package com.quatevex.takecard;

import android.content.Intent;

import com.quatevex.api.NameList;
import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;
import com.quatevex.util.AppLogger;
import com.quatevex.util.BusApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 上传签到记录的子线程
 */
class UploadThread extends Thread {
    final RecordUploadManager owner;

    UploadThread(RecordUploadManager manager) {
        this.owner = manager;
    }

    @Override
    public void run() {
        // Re-arms the no-network reminder for this run of the thread.
        owner.networkReminded = true;
        while (owner.running) {
            boolean allUploaded = true;

            String busnumber = owner.prefs.getString("school_busno");

            Map<String, ArrayList<SignRecord>> all = DatabaseHelper.getInstance().getSignRecordDao().getPendingGrouped(busnumber);
            if (owner.isNetworkAvailable() && all.size() > 0) {
                Iterator<String> iterator = all.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    ArrayList<SignRecord> items = all.get(key);
                    // The school and bus id come from the first record, so each group must hold at
                    // least one record.
                    SignRecord first = items.get(0);
                    NameList list = owner.apiClient.uploadSignRecords(first.getSchoolid(), first.getBusid(), busnumber, items);
                    if (list == null) {
                        AppLogger.debug("record", "upload record timeout count=" + items.size());
                        allUploaded = false;
                        break;
                    } else if ("10000".equals(list.getName())) {
                        DatabaseHelper.getInstance().getSignRecordDao().markRecordsUploaded(list.getItems());
                        EventBus.getInstance().post(new Event(101, items));
                    } else if ("104".equals(list.getName())) {
                        BusApplication.getInstance().sendBroadcast(new Intent("reset.get.info"));
                        AppLogger.debug("record", "upload record login overdate count=" + items.size());
                        allUploaded = false;
                        break;
                    } else {
                        AppLogger.debug("record", "upload record failed count=" + items.size());
                        allUploaded = false;
                        break;
                    }
                }
                if (allUploaded) {
                    // Loops at once after a full success, to pick up records added meanwhile.
                    continue;
                }
            }

            try {
                owner.uploadPermits.tryAcquire(180, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
