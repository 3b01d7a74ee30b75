/*
 * Lists sign records with their upload state and keeps the list current from events. initViews
 * binds DownloadListAdapter to records, reads the bus number and calls loadRecords. loadRecords
 * sends handler message -1 and starts RecordLoadRunnable on a new thread. onEvent handles codes
 * 100 to 104: a new record, a batch of uploaded records, an uploaded picture, picture progress and
 * a failed picture. pendingCount is adjusted as records finish, and each change sends message 2 to
 * the handler. The clean_upload button checks the unuploaded count and the network before
 * restarting both upload managers.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.DialogManager;
import com.quatevex.bussystem.event.Event;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.db.SignRecordDao;
import com.quatevex.model.SignRecord;
import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.util.BusApplication;
import com.quatevex.util.NetworkUtil;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.ToastUtil;
import com.ui.adapter.DownloadListAdapter;

import java.util.ArrayList;

public class RecordUploadActivity extends BaseActivity implements OnClickListener {

    /**
     * Wraps the same records list, so changing the list and calling notifyDataSetChanged redraws
     * the rows.
     */
    DownloadListAdapter recordAdapter;
    private ListView recordList;
    View emptyLayout;
    View loadingLayout;
    View contentLayout;
    TextView countView;

    /**
     * Guarded by its own lock when a record is inserted or searched.
     */
    ArrayList<SignRecord> records = new ArrayList<SignRecord>();
    String busNo ;
    private PrefsHelper prefs ;

    SignRecordDao recordDao;
    /**
     * Goes up by one for each new record. It goes down by one when a record's upload flag is 1 and
     * its picture flag is 1 or -1.
     */
    int pendingCount;
    @SuppressLint("HandlerLeak") Handler handler = new RecordUploadHandler(this);

    @Override
    protected boolean needsEventRegistry() {return true;}

    /**
     * Codes 100, 102 and 104 carry a SignRecord, code 101 an ArrayList of them, and code 103 a
     * Bundle; other codes are ignored after the base call.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void onEvent(Event event) {
        super.onEvent(event);
        if (event.getCode() == 100) {
            SignRecord record = (SignRecord) event.getData();
            synchronized (records) {
                // Inserted at index 0, so the newest record is listed first.
                records.add(0, record);
            }
            recordAdapter.notifyDataSetChanged();
            pendingCount ++ ;
            handler.sendEmptyMessage(2);
        }else if (event.getCode() == 101) {
            ArrayList<SignRecord> list = (ArrayList<SignRecord>) event.getData();
            markBatchUploaded(list);
        }else if (event.getCode() == 102) {
            SignRecord record = (SignRecord) event.getData();
            markUploaded(record);
        } else if (event.getCode() == 103) {
            Bundle bundle = (Bundle) event.getData() ;
            SignRecord record = (SignRecord) bundle.getSerializable("record");
            double progress = bundle.getDouble("percent");
            updateProgress(record, progress);
        } else if (event.getCode() == 104) {
            SignRecord record = (SignRecord) event.getData();
            markFailed(record);
        }
    }

    /**
     * Example: when the record part is already uploaded (flag 1), setting the picture flag to 1
     * lowers pendingCount by one. Otherwise the count drops later, in markBatchUploaded. Nothing
     * happens when the record is not in the list.
     */
    public void markUploaded(SignRecord record){
        int idx = indexOf(record);
        if (idx != -1) {
            SignRecord from = records.get(idx);
            from.setUploadpic(1);
            if (from.getUploadrecord()==1) {
                pendingCount -- ;
                handler.sendEmptyMessage(2);
            }
            recordAdapter.clearActiveItem(from);
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The row is found by a tag equal to the picture path; when no such row is found, nothing is
     * updated.
     */
    public void updateProgress(SignRecord record, double progress) {
        if (record == null) {
            return;
        }
        View view = recordList.findViewWithTag(record.getPicpath());
        if (view != null) {
            recordAdapter.updateProgress(view, record, progress);
        }
    }

    /**
     * A failed picture (-1) counts as finished, so it lowers pendingCount the same way an uploaded
     * picture does.
     */
    public void markFailed(SignRecord record){
        int idx = indexOf(record);
        if (idx != -1) {
            SignRecord from = records.get(idx);
            from.setUploadpic(-1);
            if (from.getUploadrecord()==1) {
                pendingCount -- ;
                handler.sendEmptyMessage(2);
            }
            recordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Marks each listed record as uploaded, skipping those not in the list, and redraws once after
     * the loop.
     */
    public void markBatchUploaded(ArrayList<SignRecord> list){
        for(SignRecord record: list) {
            int idx = indexOf(record);
            if (idx != -1) {
                SignRecord from = records.get(idx);
                from.setUploadrecord(1);
                // The count drops only when the picture has also succeeded or failed; a pending
                // picture lowers it later, in markUploaded or markFailed.
                if (from.getUploadpic()==1 || from.getUploadpic()==-1) {//上传失败也统计在内
                    pendingCount -- ;
                    handler.sendEmptyMessage(2);
                }
            }
        }
        recordAdapter.notifyDataSetChanged();
    }

    /**
     * Linear search using equals; returns -1 when the target is absent.
     */
    private int indexOf(SignRecord target) {
        synchronized (records) {
            for (int i = 0; i < records.size(); i++) {
                SignRecord record = records.get(i);
                if (record.equals(target)) {
                    return  i;
                }
            }
        }
        return -1;
    }

    private void loadRecords() {
        // Message -1 is sent before the loader thread starts.
        handler.sendEmptyMessage(-1);
        new Thread(new RecordLoadRunnable(this)).start();
    }

    /**
     * Intents are ignored here, so this screen stays open.
     */
    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_download_mana);
        findViewById(R.id.btn_upload_back).setOnClickListener(this);
        findViewById(R.id.clean_upload).setOnClickListener(this);

        emptyLayout  =  findViewById(R.id.loading_empty);
        loadingLayout =  findViewById(R.id.loading_layout);
        contentLayout  =  findViewById(R.id.content_layout);
        countView = (TextView)  findViewById(R.id.upload_info);

        recordList = (ListView) findViewById(R.id.download_list);
        recordAdapter = new DownloadListAdapter(this, records);
        recordList.setAdapter(recordAdapter);

        prefs = new PrefsHelper(this);
        busNo = prefs.getString("school_busno");
        recordDao = DatabaseHelper.getInstance().getSignRecordDao();
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_upload_back:
                finish();
                break;
            // The checks run in order: no unuploaded records shows a toast; no network shows the
            // Wi-Fi prompt; mobile data with mode 0 shows the network prompt. Any other mode
            // allows uploading over mobile data.
            case R.id.clean_upload: {
                if (recordAdapter!=null) {
                    int mode = prefs.getIntOrDefault(
                            "upload_network_mode",
                            0 );
                    // Reads the bus number from prefs again rather than using the field.
                    String busNo = prefs.getString("school_busno");
                    int cnt  = DatabaseHelper.getInstance().getSignRecordDao().countUnuploaded(busNo) ;
                    if (cnt == 0) {
                        ToastUtil.show("全部上传完成了");
                        return;
                    }

                    if (!NetworkUtil.isNetworkAvailable(BusApplication.getInstance())) {//无网络连接
                        DialogManager.getInstance(this).showWifiPrompt(this);
                        return;
                    }
                    if (!NetworkUtil.isWifiConnected(BusApplication.getInstance())) {//use data network
                        if (mode == 0) {
                            DialogManager.getInstance(this).showNetworkPrompt(this);
                            return ;
                        }
                    }
                    RecordUploadManager.getInstance().refresh();
                    PictureUploadManager.getInstance().start();
                }
                break;
            }
        }

    }

    /**
     * Resets the shared DialogManager after the base teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogManager.getInstance(this).reset();
    }

}
