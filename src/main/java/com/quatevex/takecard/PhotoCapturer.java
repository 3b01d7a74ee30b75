/*
 * Accepts card swipes as queued requests for a CaptureWorker thread, and builds a SignRecord with
 * a picture path for each capture. enqueue adds to the shared queue and wakes the worker through
 * queuePermits; start must have run for any request to be processed. createRecord fills a record
 * from FamilyDetails and the stored bus settings and assigns a JPEG path under AppConfig.imageDir.
 * It then hands the record to PictureUploader, which stores it asynchronously.
 */
package com.quatevex.takecard;

import android.annotation.SuppressLint;
import android.os.Environment;

import com.quatevex.model.FamilyDetails;
import com.quatevex.model.SignRecord;
import com.quatevex.util.AppConfig;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.StorageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Random;
import java.util.concurrent.Semaphore;

/**
 * 处理刷卡请求并创建拍照记录
 */
@SuppressLint("SimpleDateFormat")
public class PhotoCapturer {
    private CaptureWorker worker;
    boolean running = false;
    CaptureCallback listener;
    /**
     * Shared with CaptureWorker; both sides lock on it.
     */
    LinkedList<CaptureRequest> queue;
    /**
     * Starts with one permit, so the worker's first wait on an empty queue returns at once.
     */
    Semaphore queuePermits;
    private SimpleDateFormat dateFormat;
    private PrefsHelper busInfo;

    public PhotoCapturer(CaptureCallback callback) {
        this.listener = callback;
        queue = new LinkedList<CaptureRequest>();
        queuePermits = new Semaphore(1);
        dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        busInfo = new PrefsHelper(BusApplication.getInstance());
    }

    /**
     * Builds a string of the given length from random lowercase letters and digits. It is used
     * only when the timestamp has five digits or fewer.
     */
    private String randomSuffix(int length) {
        Random random = new Random();
        String base = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

    private String buildFilePath(String flag, long time) {
        String path = "";
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String dir = AppConfig.imageDir + File.separator + flag;
                File file = new File(dir);
                if (!file.exists()) {
                    file.mkdirs();
                }
                // Below 100 MB free, wakes PictureUploader's cleanup thread ahead of its timer.
                if (StorageUtil.getAvailableSdCardMb() < 100) {
                    PictureUploader.getInstance().signal();
                }

                Date d = new Date(time);
                String suffix = String.valueOf(time);
                // Uses the last five digits of the millisecond time. A time ending in 12345 gives
                // a file name starting "12345_", followed by the yyyyMMdd_HHmmss stamp.
                if (suffix.length() > 5) {
                    suffix = suffix.substring(suffix.length() - 5);
                } else {
                    suffix = randomSuffix(5);
                }
                String tamp = dateFormat.format(d);
                path = dir + File.separator + suffix + "_" + tamp + ".jpg";
            }
            // The path stays empty when external storage is not mounted or an exception occurs.
            return path;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    public SignRecord createRecord(int type, FamilyDetails familyDetails, long time) {
        SignRecord record = new SignRecord();
        record.setCardno(familyDetails.getCardno());
        record.setSigntime(time);
        record.setFamilyid(familyDetails.getFamilyid());
        record.setType(String.valueOf(type));
        record.setUploadpic(0);
        record.setUploadrecord(0);
        record.setFamilyid(familyDetails.getFamilyid());
        record.setFamilyDetails(familyDetails);
        // school_busno from preferences supplies the bus number and, together with the school id,
        // the bus id lookup.
        String busno = busInfo.getString("school_busno");
        record.setBusid(BusApplication.getInstance().findBusId(familyDetails.getSchoolid(), busno));
        record.setBusno(busno);
        record.setSchoolid(familyDetails.getSchoolid());
        record.setTripid(BusApplication.getInstance().mapLineName(record.getSchoolid()));
        String path = buildFilePath("takepic", time);	// 创建构造保存路径
        record.setPicpath(path);
        // submit only queues an UploadTask, so the database insert happens later on the uploader's
        // executor.
        PictureUploader.getInstance().submit(record);
        return record;
    }

    public void start() {
        // A second start while a worker exists does nothing.
        if (worker == null) {
            running = true;
            worker = new CaptureWorker(this);
            worker.start();
        }
    }

    public void enqueue(String cardNo, int type) {
        if (queue != null) {
            CaptureRequest req = new CaptureRequest(this);
            req.cardNo = cardNo;
            req.type = type;
            synchronized (queue) {
                queue.add(req);
            }
            if (queuePermits != null) {
                // Draining before the release keeps at most one permit, so many enqueues wake the
                // worker once rather than stacking permits.
                queuePermits.drainPermits();
                queuePermits.release();
            }
        }
    }

    public void stop() {
        try {
            running = false;
            // The release lets a waiting worker return from its wait and see that running is
            // false.
            if (queuePermits != null) {
                queuePermits.release();
            }
            if (worker != null) {
                worker.interrupt();
                worker = null;
            }
        } catch (Exception e) {
        }
    }
}
