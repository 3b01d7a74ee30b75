/*
 * Shows the current month's data usage as a total, a cellular part and a Wi-Fi part. initView sets
 * the layout and then calls loadMonthlyUsage, which fetches the month's record from DateManager
 * and passes each byte count to showFlow. showFlow picks GB, MB or KB and formats the value to two
 * decimals. When no record exists, every field shows zero.
 */
package com.quatevex.bussystem;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quatevex.util.DateManager;
import com.quatevex.util.FlowRecord;

import java.text.DecimalFormat;
import java.util.Calendar;

public class UseFlowActivity extends BaseActivity implements
		View.OnClickListener
{
	/**
	 * Divides value by unit and formats it to two decimals, e.g. 1610612736 / 1073741824 gives
	 * "1.50".
	 */
	private String formatRatio(long value, long unit)
	{
		DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
		return df.format((double) value / unit);
	}

	/**
	 * Picks the largest unit whose integer quotient is at least 1. For example, 5242880 bytes
	 * shows "5.00" MB. Anything under 1 MB, including 0, is shown in KB. With unitView null,
	 * the used-prefix, value and unit are joined into valueView.
	 */
	private void showFlow(long bytes, TextView valueView, TextView unitView)
	{
		String value;
		String flowUnit;
		// The integer divisions truncate, so 1073741823 bytes gives 0 here and falls to the MB
		// branch, which formats 1023.999... as "1024.00".
		if (bytes / 1024 / 1024 / 1024 > 0)
		{
			// 1024 * 1024 * 1024 is 1073741824, which still fits in an int before it is widened to
			// long.
			value = formatRatio(bytes, 1024 * 1024 * 1024);
			flowUnit = getString(R.string.flow_Gb);
		} else if (bytes / 1024 / 1024 > 0)
		{
			value = formatRatio(bytes, 1024 * 1024);
			flowUnit = getString(R.string.flow_Mb);
		} else
		{
			// Below 1 MB the value can be fractional KB; for example, 512 bytes gives "0.50".
			value = formatRatio(bytes, 1024);
			flowUnit = getString(R.string.flow_Kb);
		}
		if (unitView != null)
		{
			valueView.setText(value);
			unitView.setText(flowUnit);
		} else
		{
			// The prefix, number and unit are joined with no separator, so any spacing has to come
			// from the string resources.
			valueView.setText(new StringBuilder(getString(R.string.flow_used_perfix))
					.append(value).append(flowUnit).toString());
		}
	}

	private void loadMonthlyUsage()
	{
		((TextView) findViewById(R.id.header_text)).setText(getString(R.string.menu_monthlyflow_title));
		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());
		// Calendar.MONTH is zero-based (January is 0), so 1 is added to get the month number that
		// getMonthFlow is given here.
		FlowRecord flowRecord = DateManager.getInstance().getMonthFlow(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH) + 1);

		if (flowRecord != null)
		{
			// The total is shown twice: once split into value and unit views, and once as a single
			// prefixed line in tv_total_used_flow.
			showFlow(flowRecord.wifiBytes + flowRecord.cellularBytes, (TextView) findViewById(R.id.tv_total_flow), (TextView) findViewById(R.id.tv_total_flow_unit));
			showFlow(flowRecord.wifiBytes + flowRecord.cellularBytes, (TextView) findViewById(R.id.tv_total_used_flow), null);

			showFlow(flowRecord.cellularBytes, (TextView) findViewById(R.id.tv_total_mobile_flow), (TextView) findViewById(R.id.tv_total_mobile_flow_unit));
			showFlow(flowRecord.wifiBytes, (TextView) findViewById(R.id.tv_total_wifi_flow), (TextView) findViewById(R.id.tv_total_wifi_flow_unit));
		} else
		{
			// With no record for the month, all four fields read "0.00" in the KB unit.
			showFlow(0, (TextView) findViewById(R.id.tv_total_flow), (TextView) findViewById(R.id.tv_total_flow_unit));
			showFlow(0, (TextView) findViewById(R.id.tv_total_used_flow), null);
			showFlow(0, (TextView) findViewById(R.id.tv_total_mobile_flow), (TextView) findViewById(R.id.tv_total_mobile_flow_unit));
			showFlow(0, (TextView) findViewById(R.id.tv_total_wifi_flow), (TextView) findViewById(R.id.tv_total_wifi_flow_unit));
		}

	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_flow);
		// This must run after setContentView, because loadMonthlyUsage looks up the views in the
		// layout.
		loadMonthlyUsage();
		findViewById(R.id.header_back).setOnClickListener(this);
	}

	@Override
	protected void handleFinishIntent(Intent intent)
	{
		finish();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}
}
