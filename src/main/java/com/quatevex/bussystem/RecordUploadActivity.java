/*
 * Lists card records waiting for upload and starts, resumes or blocks the upload when the start
 * view is tapped. initView reads school_id and school_busid from preferences and builds a
 * RecordUploadAdapter around the list, the status view and uploadHandler. The start handler
 * checks, in order, that an adapter exists, that records are pending, and that no upload is
 * running in either state. It then acts on the primary UploadState of the shared CardManager
 * instance.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quatevex.bussystem.helper.BluetoothTaskRunner;
import com.quatevex.takecard.CardManager;
import com.quatevex.takecard.UploadState;
import com.quatevex.util.AccountValidator;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.ToastUtil;
import com.ui.adapter.RecordUploadAdapter;

/**
 * 数据上传界面
 * 
 */
public class RecordUploadActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView statusView;
	private ListView listView;
	private RecordUploadAdapter adapter;
	View emptyLayout;
	View contentLayout;
	private String schoolId;
	private int busId;

	@SuppressLint("HandlerLeak")
	private Handler uploadHandler = new UploadHandler(this);

	/**
	 * Builds the adapter once with the current schoolId and busId; later calls only notify it, so
	 * those ids stay fixed from the first build.
	 */
	private void refreshList() {
		if (adapter == null) {
			adapter = new RecordUploadAdapter(this, listView, statusView,
					uploadHandler, schoolId, busId);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
    
    /**
     * Kept as a field because onClick reads upload_network_mode through it, while initView uses a
     * local helper for the ids.
     */
    PrefsHelper prefs;
	@Override
	protected void initView() {
		prefs = new PrefsHelper(RecordUploadActivity.this);
		setContentView(R.layout.activity_upload_detail);
		findViewById(R.id.upload_back).setOnClickListener(this);
		findViewById(R.id.start_view).setOnClickListener(this);
		emptyLayout = findViewById(R.id.loading_mask);
		contentLayout = findViewById(R.id.swipe_target);
		statusView = (TextView) findViewById(R.id.status_view);
		listView = (ListView) findViewById(R.id.root_list);

		PrefsHelper prefsHelper = new PrefsHelper(this);
		schoolId = prefsHelper.getString("school_id");
		busId = prefsHelper.getInt("school_busid");
		refreshList();
	}

	@Override
	protected void handleFinishIntent(Intent intent) {
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		case R.id.upload_back:
			finish();
			break;
		case R.id.start_view:
			if (adapter == null) {
				break;
			}
			CardManager manager = CardManager.getInstance();
			// With nothing pending, a fixed toast is shown and no upload state changes.
			if (adapter.getPendingCount() == 0) {
				ToastUtil.show("全部上传完成了");
				break;
			}

			UploadState currentStatus = manager.getUploadState();
			UploadState anotherStatus = manager.getSecondaryState();
			// Either state being START blocks another start.
			if (currentStatus == UploadState.START || anotherStatus == UploadState.START) {
				ToastUtil.show("正在上传中");
				break;
			}
			switch (currentStatus) {
			// PAUSE simply resumes; STOP reloads the records for this school and bus before
			// resuming.
			case PAUSE:
				manager.resumeUpload();
				break;
			case STOP:
				manager.loadRecords(schoolId, busId);
				manager.resumeUpload();
				break;
			case WAIT:
				
				// 没有网络
				if (!AccountValidator.isNetworkAvailable(BusApplication.getInstance())) {
					BluetoothTaskRunner.getInstance(this).execute(
							new NoNetworkListener(this));
					break;
				}
				
				// 非wifi网络，且上传模式为0
				boolean onWifi = AccountValidator.isWifi(BusApplication.getInstance());
				// The mode defaults to 0 when unset. Mode 0 off Wi-Fi hands off to
				// MobileNetworkListener with the manager instead of starting; Wi-Fi or any other
				// mode starts at once.
				int uploadMode = prefs.getIntValue("upload_network_mode",0);
				if (!onWifi && uploadMode== 0) {
					BluetoothTaskRunner.getInstance(this).execute(
							new MobileNetworkListener(this,manager));
					break;
				}
				
				// 开始上传
				manager.startUpload();
				break;
			default:
				break;
			}
			break;

		}
	}

}
