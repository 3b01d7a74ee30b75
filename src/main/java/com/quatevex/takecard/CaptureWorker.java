/*
 * Background loop that drains PhotoCapturer's request queue. For each card number it looks up
 * family details, keeps those whose school id is among the current line names, and reports them
 * through the capturer's listener.
 */
package com.quatevex.takecard;

import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.FamilyDetails;
import com.quatevex.util.BusApplication;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

class CaptureWorker extends Thread {
    final PhotoCapturer capturer;

    CaptureWorker(PhotoCapturer photoCapturer) {
        this.capturer = photoCapturer;
    }

    @Override
    public void run() {
        while (capturer.running) {
            try {
                CaptureRequest req = null;
                // Polls under the queue's lock because enqueue adds to the queue from other
                // threads.
                synchronized (capturer.queue) {
                    req = capturer.queue.pollFirst();
                }
                if (req != null) {
                    ArrayList<String> lines = BusApplication.getInstance().getCurrentLineNames();
                    ArrayList<FamilyDetails> all = DatabaseHelper.getInstance().getFamilyDao().queryByCardno(req.cardNo);
                    ArrayList<FamilyDetails> list = new ArrayList<FamilyDetails>();
                    for (int i = 0; i < all.size(); i++) {
                        FamilyDetails detail = all.get(i);
                        if (lines.contains(detail.getSchoolid())) {
                            list.add(detail);
                        }
                    }
                    if (capturer.listener != null) {
                        capturer.listener.onCaptured(req.cardNo, req.type, list, System.currentTimeMillis());
                    }
                    // After a request is handled, loops without waiting, so queued requests are
                    // processed back to back.
                    continue;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Waits up to 30 seconds for enqueue or stop to release a permit. The result is
                // ignored and the running flag is checked again.
                capturer.queuePermits.tryAcquire(30, TimeUnit.SECONDS);
            } catch (Exception e) {
            }
        }
    }
}
