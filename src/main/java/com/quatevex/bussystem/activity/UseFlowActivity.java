/*
 * Shows this month's data use: the total, Wi-Fi and non-Wi-Fi byte counts from the traffic record
 * for the current year and month, each scaled to GB, MB or KB. setUsageText picks the largest unit
 * that the count reaches and then either fills separate value and unit views or writes one
 * combined label. With no record for the month, every figure shows "0.00" KB.
 */
package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quatevex.bussystem.R;
import com.quatevex.util.TrafficRecord;
import com.quatevex.util.TrafficRecorder;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 * <p>Title: com.quatevex.bussystem.activity.UseFlowActivity</p>
 * <p>Description: 已使用流量 </p>
 */
public class UseFlowActivity extends BaseActivity implements OnClickListener {

	/**
	 * 格式化显示大小
	 */
	private String formatRatio(long bytes, long ratio) {
		DecimalFormat decimalFormat = new DecimalFormat("0.00");
		// Floating-point division shown with two decimals: 1610612736 bytes at ratio 1073741824
		// gives "1.50", and 500 bytes at 1024 gives "0.49".
		return decimalFormat.format((double) bytes / (1.0d * ratio));
	}

	/**
	 * 初始化界面
	 */
	private void initUsageViews() {
		((TextView) findViewById(R.id.text_title)).setText(getString(R.string.use_stream));

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		TrafficRecorder mgr = TrafficRecorder.getInstance();
		// Calendar.MONTH is zero-based, so adding 1 asks for months 1 to 12.
		TrafficRecord record = mgr.getRecord(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
		if (record != null) {
			setUsageText(record.wifiSize + record.notWifiSize, (TextView) findViewById(R.id.total_refresh_flow), (TextView) findViewById(R.id.total_refresh_flow_unit));
			// No unit view is passed here, so use_rate gets the total as one prefixed string with
			// its unit attached.
			setUsageText(record.wifiSize + record.notWifiSize, (TextView) findViewById(R.id.use_rate), null);

			setUsageText(record.wifiSize, (TextView) findViewById(R.id.bus_refresh_flow), (TextView) findViewById(R.id.bus_refresh_flow_unit));
			setUsageText(record.notWifiSize, (TextView) findViewById(R.id.telecom_refresh_flow), (TextView) findViewById(R.id.telecom_refresh_flow_unit));
		} else {
			setUsageText(0, (TextView) findViewById(R.id.total_refresh_flow), (TextView) findViewById(R.id.total_refresh_flow_unit));
			setUsageText(0, (TextView) findViewById(R.id.use_rate), null);

			setUsageText(0, (TextView) findViewById(R.id.bus_refresh_flow), (TextView) findViewById(R.id.bus_refresh_flow_unit));
			setUsageText(0, (TextView) findViewById(R.id.telecom_refresh_flow), (TextView) findViewById(R.id.telecom_refresh_flow_unit));
		}
	}

	/**
	 * 计算GB/M
	 */
	private void setUsageText(long bytes, TextView flowText, TextView unitText) {
		String value;
		String unit;
		// These are integer divisions, so GB is used from 1073741824 bytes up and MB from 1048576
		// bytes up. For example, 5242880 bytes gives 0 for the GB test and 5 for the MB test,
		// which shows "5.00" MB.
		if ((bytes / (1 * 1024 * 1024 * 1024)) > 0) {
			value = formatRatio(bytes, 1 * 1024 * 1024 * 1024);
			unit = getString(R.string.flow_info_gb);
		} else if ((bytes / (1 * 1024 * 1024)) > 0) {
			value = formatRatio(bytes, 1 * 1024 * 1024);
			unit = getString(R.string.flow_info_mb);
		} else {
			value = formatRatio(bytes, 1024L);
			unit = getString(R.string.flow_info_kb);
		}

		// A null unit view means the value and unit are joined after the total_use_stream prefix
		// in one view.
		if (unitText != null) {
			flowText.setText(value);
			unitText.setText(unit);
		} else {
			flowText.setText(getString(R.string.total_use_stream) + value + unit);
		}
	}

	/**
	 * 初始化信息
	 */
	@Override
	protected void initViews() {
		setContentView(R.layout.activity_use_flow);
		initUsageViews();

		findViewById(R.id.button_finish).setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.button_finish:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void handleIntent(Intent intent) {
		finish();
	}
}
