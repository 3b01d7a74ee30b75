/*
 * Singleton that stores new sign records and written pictures through a single-thread executor and
 * keeps a CleanupThread running. submit queues an UploadTask for each new record. onPictureSure,
 * called by SavePicture's writer, hashes the file and queues a SubmitTask with the resulting URL.
 * With one thread, these tasks run in submission order. stop shuts everything down and clears the
 * singleton; resume restarts a stopped instance.
 */
package com.quatevex.takecard;

import android.text.TextUtils;

import com.qiniu.android.utils.Etag;
import com.quatevex.model.SignRecord;
import com.quatevex.util.PrefsHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

/**
 * 管理图片上传至七牛云
 *
 */
public class PictureUploader implements PictureSureListener {
    private static PictureUploader instance = null;
    boolean running = false;
    /**
     * A single thread keeps the database writes of UploadTask and SubmitTask in order.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    Semaphore uploadPermits;
    Semaphore signalPermits;
    private CleanupThread cleanupThread;

    private PictureUploader() {
        uploadPermits = new Semaphore(0);
        // CleanupThread waits on this with a five-minute timeout; signal and stop release it.
        signalPermits = new Semaphore(0);
        running = true;
        if (cleanupThread == null) {
            cleanupThread = new CleanupThread(this);
            cleanupThread.start();
        }

        SavePicture.getInstance().setOnSavePictureSureListener(this);
    }

    public static synchronized PictureUploader getInstance() {
        if (instance == null) {
            instance = new PictureUploader();
        }
        return instance;
    }

    public void submit(SignRecord record) {
        executor.execute(new UploadTask(this, record));
    }

    @Override
    public void onPictureSure(String path) {
        PrefsHelper pHelper = new PrefsHelper(null);
        String domain = pHelper.getString("school_qiniu_url");
        String prefix = "http://cdn.photos.example/";
        // The host comes from school_qiniu_url; without it, a fixed default host is used.
        if (!TextUtils.isEmpty(domain))
            prefix = "http://" + domain + "/";
        try {
            String key = Etag.file(path);
            // -2 is stored as the record's uploadpic value. The call goes through getInstance,
            // which builds a new uploader if this one was stopped.
            getInstance().enqueue(prefix + key, -2, path);
        } catch (Exception e) {

        }
    }

    public void enqueue(String key, int uploadState, String path) {
        executor.execute(new SubmitTask(this, key, uploadState, path));
    }

    /**
     * Registers with the current SavePicture again, which is a new object after its writer task
     * was stopped, and replaces an executor that stop shut down.
     */
    public void resume() {
        running = true;
        SavePicture.getInstance().setOnSavePictureSureListener(this);
        if (executor.isShutdown()) {
            executor = Executors.newFixedThreadPool(1);
        }
        if (cleanupThread == null) {
            cleanupThread = new CleanupThread(this);
            cleanupThread.start();
        }
    }

    public void stop() {
        running = false;
        uploadPermits.release();
        signalPermits.release();
        if (cleanupThread != null) {
            try {
                cleanupThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            cleanupThread = null;
        }
        if (executor != null)
            executor.shutdown();

        // Clearing the singleton makes the next getInstance construct a fresh uploader with its
        // own cleanup thread.
        instance = null;
    }

    public void signal() {
        // Drain then release leaves exactly one permit, so repeated signals wake the cleanup
        // thread once.
        signalPermits.drainPermits();
        signalPermits.release();
    }
}
