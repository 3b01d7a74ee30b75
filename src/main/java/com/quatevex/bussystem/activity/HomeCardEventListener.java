/*
 * Routes card reader results into the home screen. Matched users go to a picker shown on the UI
 * thread. Each read record is put at the head of the shared card list and broadcast on the event
 * bus. An unknown card becomes one upload request per current line, and preview setup attaches the
 * activity's preview callback to its camera.
 */
package com.quatevex.bussystem.activity;

import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.model.FamilyDetails;
import com.quatevex.model.Request;
import com.quatevex.model.SignRecord;
import com.quatevex.util.BusApplication;

import java.util.ArrayList;
import java.util.List;

class HomeCardEventListener implements
        HomeScanCallback {

    final HomeActivity activity;

    HomeCardEventListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRecords(int searchType, ArrayList<FamilyDetails> users, long signTime) {
        activity.runOnUiThread(new ShowRecordTask(
                this, users, searchType, signTime));
    }

    @Override
    public void onCardRead(SignRecord record) {
        // 关闭对话框
        activity.runOnUiThread(new DismissDialogTask(this));
        synchronized (activity.cardList) {
            // Index 0 keeps the newest record first; the lock is the same one SchoolBusLoader
            // holds while appending stored records.
            activity.cardList.add(0, record);
        }
        activity.setBusCounterVisible(true);
        activity.refreshCardList();
        // 向所有订阅者发送刷卡信息
        EventBus.getInstance().post(new Event(100, record));
    }

    @Override
    public void onUnknownCard(String cardNo) {
        // 根据路线数量上传
        List<String> lineNames = BusApplication.getInstance()
                .getCurrentLineNames();
        // With lines A and B, one card number yields two requests; an empty line list enqueues
        // nothing.
        for (String lineNo : lineNames) {
            Request request = new Request(1,
                    cardNo, lineNo);
            activity.requestDispatcher.enqueueTask(request);
        }
    }

    @Override
    public boolean setupPreview() {
        if (activity.camera != null) {
            activity.camera.setPreviewCallback(activity.previewCallback);
            return true;
        } else {
            return false;
        }
    }
}
