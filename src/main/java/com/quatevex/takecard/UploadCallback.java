/*
 * Drives one picture upload pass for PictureUploadManager by uploading the head of pending. Each
 * QiniuUploader callback updates the database, posts an event and moves on to the next record.
 * When pending empties, it is refilled from getFailedByBus for the current bus number; if it is
 * still empty, the pass ends with state 0. The record being uploaded is always pending.get(0), so
 * records leave only from the head once their outcome is known.
 */
package com.quatevex.takecard;

import android.os.Bundle;

import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;
import com.quatevex.util.AppLogger;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.QiniuUploader;
import com.quatevex.util.UploadListener;

import java.util.ArrayList;
import java.util.List;

class UploadCallback implements UploadListener, Runnable {
    final PictureUploadManager owner;
    List<SignRecord> pending;

    public UploadCallback(PictureUploadManager manager) {
        this.owner = manager;
        pending = new ArrayList<SignRecord>();
        owner.uploader.setListener(this);
    }

    @Override
    public boolean shouldAbort(QiniuUploader uploader) {
        return false;
    }

    @Override
    public void onCancelled(QiniuUploader uploader) {
        owner.state = 0;
    }

    @Override
    public void onProgress(QiniuUploader uploader, double percent) {
        Bundle data = new Bundle();
        data.putDouble("percent", percent);
        // Event 103 carries the percent and the record at the head of pending.
        data.putSerializable("record", pending.get(0));
        EventBus.getInstance().post(new Event(103, data));
    }

    @Override
    public void onError(QiniuUploader uploader, int code) {
        // -100 drops every pending record and ends the pass without further uploads.
        if (-100 == code) {
            AppLogger.debug(PictureUploadManager.TAG, "获取上传凭证失败，停止上传任务");
            pending.clear();
            owner.state = 0;
        } else if (612 == code || -6 == code || -3 == code) {
            AppLogger.debug(PictureUploadManager.TAG, "上传图片不存在，" + "signtime = " + pending.get(0).getSigntime() + ";cardno = " + pending.get(0).getCardno());
            DatabaseHelper.getInstance().getSignRecordDao().updatePicture("", -1, pending.get(0).getPicpath());
            EventBus.getInstance().post(new Event(104, pending.get(0)));
            pending.remove(0);
            uploadNext();
        } else {
            // 否则移动重试
            SignRecord temp = pending.get(0);
            // Any other code moves the head record to the end, so it is retried after the rest;
            // pending [A, B] becomes [B, A].
            pending.add(temp);
            pending.remove(0);
            uploadNext();
        }
    }

    private void loadPending() {
        String busnumber = new PrefsHelper(null).getString("school_busno");
        List<SignRecord> records = DatabaseHelper.getInstance().getSignRecordDao().getFailedByBus(busnumber);
        pending.addAll(records);
    }

    private void uploadNext() {
        // Only an empty list is refilled from the database.
        if (pending.size() == 0) {
            loadPending();
        }
        if (pending.size() == 0) {
            owner.state = 0;
        } else {
            SignRecord record = pending.get(0);
            owner.uploader.uploadFile(record.getPicpath());
        }
    }

    @Override
    public void onSuccess(QiniuUploader uploader, String key) {
        String cardno = pending.get(0).getCardno();
        long signTime = pending.get(0).getSigntime();
        String schoolId = pending.get(0).getSchoolid();
        int busId = pending.get(0).getBusid();
        // The sign record is matched by card number, sign time as text, school id and bus id; the
        // picture row is then marked by its path.
        DatabaseHelper.getInstance().getSignRecordDao().markPicUploaded(cardno, String.valueOf(signTime), schoolId, busId);
        DatabaseHelper.getInstance().getPictureDao().markUploaded(pending.get(0).getPicpath());
        EventBus.getInstance().post(new Event(102, pending.get(0)));
        pending.remove(0);
        uploadNext();
    }

    @Override
    public void run() {
        // state 1 makes PictureUploadManager.start ignore further calls until the pass ends.
        owner.state = 1;
        uploadNext();
    }
}
