/*
 * Shows one day's card records for the saved school bus, split across two tabs with a sliding
 * shadow. The user can step the day back or forward, or pick it from a date dialog. The day lives
 * in calendar; updateDate renders it, stores it as selectedDate in yyyy-MM-dd form and starts a
 * refresh, and onRefreshing asks NetworkController for that day's records. Replies are posted to
 * RecordResponseRunnable on the UI thread and then go through the base error handling, while
 * clicks and swipes flip firstTabSelected and call updateTabs.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;
import android.widget.TextView;

import com.network.api.NetworkController;
import com.quatevex.model.CardRecord;
import com.quatevex.util.PrefsHelper;
import com.ui.adapter.RecordAdapter;
import com.widget.mypicker.DatePicker;
import com.widget.mypicker.PickerBuilder;
import com.widget.nestrefreshableview.NestRefreshableView;
import com.widget.nestrefreshableview.RefreshableHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class HistoricalRecordActivity extends BaseActivity implements OnClickListener, RefreshableHelper {
	private NetworkController requestHelper;
	private TextView tab1Label;

	private TextView tab2Label;

	/**
	 * tab1 是否被选中
	 */
	boolean firstTabSelected;

	/**
	 * The lists behind the two tabs. Their sizes appear in both tab labels on every showRecords
	 * call, whichever list is shown.
	 */
	ArrayList<CardRecord> firstTabRecords = new ArrayList<CardRecord>();

	ArrayList<CardRecord> secondTabRecords = new ArrayList<CardRecord>();

	private ListView recordList;
	NestRefreshableView refreshView;

	private RecordAdapter recordAdapter;

	/**
	 * The yyyy年MM月dd日 pattern is used for the date text and the picker, and the ISO pattern for
	 * the "time" extra and the request date.
	 */
	private SimpleDateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	private SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * The selected day; initView creates it before anything reads it.
	 */
	private Calendar calendar;

	Dialog datePickerDialog;
	DatePicker datePicker;

	/**
	 * Starts as the "time" extra. After each updateDate it holds the calendar day as yyyy-MM-dd,
	 * and that is the date onRefreshing sends.
	 */
	String selectedDate;

	/**
	 * Every call refreshes the tab counts and binds a new adapter to the given list. An empty list
	 * is replaced by one placeholder record, so at least one row is shown.
	 */
	private void showRecords(ArrayList<CardRecord> records) {
		tab1Label.setText(getString(R.string.tab_1) + firstTabRecords.size() + getString(R.string.tab_item));
		tab2Label.setText(getString(R.string.tab_2) + secondTabRecords.size() + getString(R.string.tab_item));
		if (1 > records.size()) {
			records = new ArrayList<CardRecord>();
			CardRecord nullRecord = new CardRecord();
			nullRecord.setName("nullnullnull");
			records.add(nullRecord);
		}
		recordAdapter = new RecordAdapter(this, R.layout.record_item_layout, records, true);
		recordList.setAdapter(recordAdapter);
	}

	/**
	 * updateDate(true) runs first so the date views and selectedDate are set before the tabs. The
	 * shadow gets half the screen width so it covers one tab, for example 540 px on a 1080 px
	 * screen.
	 */
	private void initTabs() {
		updateDate(true);
		tab1Label = (TextView) findViewById(R.id.layout_tab_1);
		tab2Label = (TextView) findViewById(R.id.layout_tab_2);

		View shadow = findViewById(R.id.layout_shadow);
		ViewGroup.LayoutParams params = shadow.getLayoutParams();
		params.width = screenWidth / 2;
		shadow.setLayoutParams(params);

		recordList = (ListView) findViewById(R.id.list_record);
		showRecords(firstTabRecords);

		// Set after the first showRecords; updateTabs then colours the labels, moves the shadow
		// and shows the first tab's records again.
		firstTabSelected = true;

		updateTabs();
		return;
	}

	/**
	 * Compares year, then month, then day against today's day lowered by one, so it is true once
	 * the selected day is today or later. With today the 10th, a selected 10th gives 10 > 9 and
	 * moving forward is refused, while a selected 9th gives false and may advance to the 10th.
	 */
	private boolean isAfterToday() {
		Calendar today = Calendar.getInstance();
		int todayYear = today.get(Calendar.YEAR), todayMonth = today.get(Calendar.MONTH) + 1, todayDay = today.get(Calendar.DAY_OF_MONTH) - 1;

		int selectedYear = calendar.get(Calendar.YEAR), selectedMonth = calendar.get(Calendar.MONTH) + 1, selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

		return (selectedYear > todayYear || (selectedYear == todayYear && selectedMonth > todayMonth) || (selectedYear == todayYear && selectedMonth == todayMonth && selectedDay > todayDay));
	}

	private void updateTabs() {
		((TextView) findViewById(R.id.layout_tab_1)).setTextColor(firstTabSelected ? Color.parseColor("#ff951c") : Color.parseColor("#999999"));
		((TextView) findViewById(R.id.layout_tab_2)).setTextColor(firstTabSelected ? Color.parseColor("#999999") : Color.parseColor("#ff951c"));

		// With tab 1 selected, the shadow slides from 0 to -screenWidth/2, or from 0 to -540 on a
		// 1080 px screen; otherwise it slides back to 0. fillAfter keeps it at the end position
		// after the 300 ms run.
		TranslateAnimation translateAnimation = new TranslateAnimation(firstTabSelected ? 0 : -screenWidth / 2, firstTabSelected ? -screenWidth / 2 : 0, 0, 0);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(translateAnimation);
		animationSet.setFillAfter(true);
		animationSet.setDuration(300);
		findViewById(R.id.layout_shadow).startAnimation(animationSet);

		showRecords(firstTabSelected ? firstTabRecords : secondTabRecords);
	}

	/**
	 * 显示日期选择器
	 */
	@SuppressLint("InflateParams")
	private void showDatePicker() {
		try {
			// A new dialog is built only when none is showing, so repeated taps do not stack
			// dialogs.
			if (datePickerDialog == null || !datePickerDialog.isShowing()) {
				View dateView = LayoutInflater.from(this).inflate(R.layout.dialog_datepicker, null);
				Calendar cal = Calendar.getInstance();

				final PickerBuilder builder = new PickerBuilder(this);

				// The picker spans from January 1 eleven years before the current year to December
				// 31 of the current year.
				int startYear = cal.get(Calendar.YEAR) - 11;
				datePicker = new DatePicker(this, dateView, startYear, 1, 1, cal.get(Calendar.YEAR), 12, 31);
				datePicker.pickerStyle = builder.getStyle();
				// The date is first set to today, then overwritten on the next line with the
				// selected day from calendar in the long format.
				datePicker.setDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
				datePicker.setDate(chineseDateFormat.format(calendar.getTime()));

				DatePickerClickListener datePickerClickListener = new DatePickerClickListener(this);
				dateView.findViewById(R.id.btn_submit).setOnClickListener(datePickerClickListener);
				dateView.findViewById(R.id.btn_cancel).setOnClickListener(datePickerClickListener);
				datePickerDialog = new Dialog(this, R.style.dialog);
				datePickerDialog.setContentView(dateView);
				WindowManager.LayoutParams layoutParams = datePickerDialog.getWindow().getAttributes();
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.width = builder.getWidth();
				datePickerDialog.getWindow().setAttributes(layoutParams);
				datePickerDialog.getWindow().setWindowAnimations(R.style.main_menu_animStyle); // 添加动画
				datePickerDialog.show();
			}
		} catch (Exception e) {
			// Any failure while building the dialog is printed, and no dialog is shown.
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		// Order matters: calendar and selectedDate must exist before initTabs calls updateDate,
		// and refreshView must be found before updateDate calls startRefresh on it.
		setContentView(R.layout.activity_historical_record);

		calendar = Calendar.getInstance();

		selectedDate = getIntent().getStringExtra("time");
		requestHelper = new NetworkController();
		requestHelper.setListener(this);

		refreshView = (NestRefreshableView) findViewById(R.id.layout_refreshable_view);
		refreshView.setRefreshableHelper(this);
		refreshView.startRefresh();
		loading = false;

		initTabs();

		findViewById(R.id.img_date).setOnClickListener(this);
		findViewById(R.id.layout_finish).setOnClickListener(this);
		findViewById(R.id.layout_prev).setOnClickListener(this);
		findViewById(R.id.layout_next).setOnClickListener(this);
		findViewById(R.id.layout_tab_1).setOnClickListener(this);
		findViewById(R.id.layout_tab_2).setOnClickListener(this);
		return;
	}

	@Override
	public void onResponse(int requestId, String errorCode, Object data) {
		// The record handling is posted first and the base onResponse then posts the error
		// handling, so both run on the UI thread in that order.
		runOnUiThread(new RecordResponseRunnable(this, requestId, errorCode, data));
		super.onResponse(requestId, errorCode, data);
	}

	@Override
	protected void handleFinishIntent(Intent intent) {
		// Any finish broadcast closes this screen, whatever its errorid.
		finish();
	}

	/**
	 * 选择日期之后更新日期信息
	 * 
	 * @param firsttime
	 *            是否第一次程序加载更新数据
	 */
	public void updateDate(boolean firsttime) {
		// On first load the day comes from selectedDate; a value that fails to parse falls back to
		// today.
		if (firsttime) {
			try {
				Date date = isoDateFormat.parse(selectedDate);
				calendar.setTime(date);
			} catch (ParseException e) {
				calendar.setTime(new Date());
			}
		}
		String weekday = null;
		try {
			// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday). Subtracting one maps Monday to
			// Saturday onto 1 to 6 and Sunday onto 0, which takes the default string.
			switch (calendar.get(Calendar.DAY_OF_WEEK) - 1) {
			case 1:
				weekday = getString(R.string.week_1);
				break;
			case 2:
				weekday = getString(R.string.week_2);
				break;
			case 3:
				weekday = getString(R.string.week_3);
				break;
			case 4:
				weekday = getString(R.string.week_4);
				break;
			case 5:
				weekday = getString(R.string.week_5);
				break;
			case 6:
				weekday = getString(R.string.week_6);
				break;
			default:
				weekday = getString(R.string.week_default);
				break;
			}
			weekday = getString(R.string.week) + weekday;
		} catch (Exception e) {
			weekday = getString(R.string.week_error);
		} finally {
			((TextView) findViewById(R.id.txt_date)).setText(chineseDateFormat.format(calendar.getTime()));

			((TextView) findViewById(R.id.txt_day)).setText(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));

			((TextView) findViewById(R.id.txt_week)).setText(weekday);

			// This sits in finally, so once the date views are set the new day is always stored
			// and reloaded, whichever weekday branch ran.
			selectedDate = isoDateFormat.format(calendar.getTime());
			refreshView.startRefresh();
		}
	}

	@Override
	public boolean onPull(int originalY) {
		// The normal height becomes 0 (the original height times 0 / 3), while the refreshing and
		// arrived heights equal the original header height.
		refreshView.setRefreshNormalHeight(refreshView.getOriginRefreshHeight() * 0 / 3);
		refreshView.setRefreshingHeight(refreshView.getOriginRefreshHeight());
		refreshView.setRefreshArrivedStateHeight(refreshView.getOriginRefreshHeight());
		return false;
	}

	/**
	 * A left swipe only moves from tab 1 to tab 2; a second left swipe changes nothing.
	 */
	@Override
	public void onSwipeLeft() {
		if (firstTabSelected) {
			firstTabSelected = !firstTabSelected;
			updateTabs();
		}
	}

	/**
	 * A right swipe only moves from tab 2 back to tab 1.
	 */
	@Override
	public void onSwipeRight() {
		if (!firstTabSelected) {
			firstTabSelected = !firstTabSelected;
			updateTabs();
		}
	}

	@Override
	@SuppressLint("InflateParams")
	public View createHeaderView() {
		return LayoutInflater.from(this).inflate(R.layout.layout_empty_record, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_finish:
			finish();
			break;
		case R.id.img_date:
			showDatePicker();
			break;
		case R.id.layout_prev:
			// Calendar is lenient by default, so day 0 rolls back into the previous month;
			// stepping back from the 1st gives the last day of the month before.
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) - 1);
			updateDate(false);
			break;
		case R.id.layout_next:
			// Moving forward is refused once isAfterToday holds, so the shown day does not pass
			// today.
			if (!isAfterToday()) {
				calendar.add(Calendar.DAY_OF_MONTH, 1);
				updateDate(false);
			} else {
				showToast(false, R.string.error_not_future);
			}
			break;
		case R.id.layout_tab_1:
			if (!firstTabSelected) {
				firstTabSelected = !firstTabSelected;
				updateTabs();
			}
			break;
		case R.id.layout_tab_2:
			if (firstTabSelected) {
				firstTabSelected = !firstTabSelected;
				updateTabs();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshing(View headerView) {
		// School and bus are read from preferences on every refresh, so a value stored elsewhere
		// takes effect at the next pull. The card number is sent empty.
		PrefsHelper sp = new PrefsHelper(this);
		String schoolId = sp.getString("school_id");
		int busId = sp.getInt("school_busid");
		String cardNo = "";
		requestHelper.getRecords(cardNo, selectedDate, schoolId, busId);
	}
}
