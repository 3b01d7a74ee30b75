/*
 * Singleton that owns the UploadThread sending sign records to the server, and the semaphores it
 * waits on. refresh wakes the thread, so new records go out without waiting out its 180-second
 * timer. stop clears running and releases every semaphore so the thread can exit.
 * isNetworkAvailable also reports a lost network to the listener, once per run of the thread,
 * because UploadThread re-arms networkReminded when it starts.
 */
package com.quatevex.takecard;

import com.app.api.ApiClient;
import com.quatevex.util.BusApplication;
import com.quatevex.util.NetworkUtil;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.AppLogger;

import java.util.concurrent.Semaphore;

/**
 * RecordUploadManager 用于管理上传子线程
 */
public class RecordUploadManager {
    private static RecordUploadManager instance;
    private UploadThread uploadThread;
    private UploadRemindListener listener;// 上传回调接口
    boolean running = false;
    Semaphore uploadPermits;
    private Semaphore refreshPermits;
    private Semaphore stopPermits;
    /**
     * Cleared after one onNoNetwork call, and set back to true each time an UploadThread begins
     * running.
     */
    boolean networkReminded = true;
    ApiClient apiClient;
    PrefsHelper prefs = new PrefsHelper(null);

    private RecordUploadManager() {
        uploadPermits = new Semaphore(0);
        refreshPermits = new Semaphore(0);
        stopPermits = new Semaphore(0);
        apiClient = new ApiClient();
    }

    public static RecordUploadManager getInstance() {
        if (instance == null) {
            instance = new RecordUploadManager();
        }
        return instance;
    }

    final boolean isNetworkAvailable() {
        if (NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {
            return true;
        } else {
            boolean remind = prefs.getBooleanOrDefault("upload_not_network_remind", true);//网络连接断开时提醒
            // Notifies only when upload_not_network_remind is on (default true), a listener is set
            // and the reminder is still armed.
            if (remind && listener != null && networkReminded) {
                listener.onNoNetwork();
                networkReminded = false;
            }
        }
        return false;
    }

    public void setListener(UploadRemindListener listener) {
        this.listener = listener;
    }

    public void stop() {
        running = false;
        stopPermits.release();
        refreshPermits.release();
        uploadPermits.release();
        try {
            if (uploadThread != null) {
                uploadThread.interrupt();
                uploadThread = null;
            }
        } catch (Exception e) {
            // ignore
        }
    }

    public void refresh() {
        if (uploadPermits != null) {
            // Drain then release caps each semaphore at one permit, so a burst of refresh calls
            // causes a single extra pass.
            uploadPermits.drainPermits();
            uploadPermits.release();
        }
        if (refreshPermits != null) {
            refreshPermits.drainPermits();
            refreshPermits.release();
        }
    }

    /**
     * 开始启动记录文件上传子线程
     */
    public void start() {
        // Only one thread runs at a time. Calling start after stop creates a new thread, since
        // stop clears the reference.
        if (uploadThread == null) {
            running = true;
            uploadThread = new UploadThread(this);
            uploadThread.start();
            AppLogger.debug("UploadRecordManager", "开始上传记录");
        }
    }
}
