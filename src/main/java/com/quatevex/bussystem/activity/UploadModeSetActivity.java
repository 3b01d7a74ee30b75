/*
 * Screen that switches the stored upload_network_mode between 0 (Wi-Fi only, the default) and 1
 * (any network), marks the chosen row and adjusts the record and picture upload managers to match.
 * initViews reads the stored mode once to set the marks. Each tap writes the new mode first and
 * then calls the managers, so they run with the new value already stored.
 */
package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.util.BusApplication;
import com.quatevex.util.NetworkUtil;
import com.quatevex.util.PrefsHelper;

public class UploadModeSetActivity extends BaseActivity implements
		OnClickListener {

	private View wifiModeView, anyModeView;

	@Override
	protected void handleIntent(Intent intent) {
		finish();
	}

	private PrefsHelper prefs;

	@Override
	protected void initViews() {
		setContentView(R.layout.activity_upload_mode_set);
		prefs = new PrefsHelper(this);

		findViewById(R.id.button_finish).setOnClickListener(this);
		findViewById(R.id.always_wifi_layout).setOnClickListener(this);
		findViewById(R.id.any_network_layout).setOnClickListener(this);
		((TextView) findViewById(R.id.text_title)).setText(getString(R.string.upload_mode_set));

		wifiModeView = findViewById(R.id.always_wifi_selected);
		anyModeView = findViewById(R.id.any_network_selected);

		// 上传设置
		// 默认为wifi模式
		// 0 为Wifi模式 1为任意模式
		if (prefs.getIntOrDefault("upload_network_mode", 0) == 0) {
			wifiModeView.setVisibility(View.VISIBLE);
			anyModeView.setVisibility(View.GONE);
		} else {
			wifiModeView.setVisibility(View.GONE);
			anyModeView.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.any_network_layout:
			// Mode 1 means any network. The record manager is refreshed and PictureUploadManager is
			// started.
			prefs.setInt("upload_network_mode", 1);

			// The preference is written first, so this refresh and the picture upload start below
			// both run with mode 1 already stored.
			RecordUploadManager.getInstance().refresh();

			wifiModeView.setVisibility(View.GONE);
			anyModeView.setVisibility(View.VISIBLE);
			PictureUploadManager.getInstance().start();
			break;

		case R.id.always_wifi_layout:
			prefs.setInt("upload_network_mode", 0);

			// The record manager is started and then refreshed, both with mode 0 already stored.
			RecordUploadManager.getInstance().start();
			wifiModeView.setVisibility(View.VISIBLE);
			anyModeView.setVisibility(View.GONE);

			RecordUploadManager.getInstance().refresh();

			// PictureUploadManager is stopped only when Wi-Fi is not connected; on Wi-Fi it keeps
			// running.
			if (!NetworkUtil.isWifiConnected(BusApplication.getInstance())) {
				PictureUploadManager.getInstance().stop();
			}

			break;
		case R.id.button_finish:
			finish();
			break;

		default:
			break;
		}
	}

}
