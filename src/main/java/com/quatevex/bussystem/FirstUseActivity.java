/*
 * Shows the guide pages in a ViewPager backed by GuidePagerAdapter, ignores the back key, and
 * markFirstUseDone records 1 under "isfirstYD" in preferences.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.quatevex.util.PrefsHelper;

@SuppressLint("InflateParams")
public class FirstUseActivity extends BaseActivity {

	boolean firstRun = true;

	private ViewPager viewPager;

	@Override
	protected void initView() {
	}

	@Override
	protected void handleFinishIntent(Intent intent) {

	}

	/**
	 * Left empty, so back does not leave the guide.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the empty initView leaves the content unset while
		// super.onCreate runs, so this call is still allowed here.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.first_use_layout);
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new GuidePagerAdapter(this));
	}

	final void markFirstUseDone() {
		PrefsHelper sp = new PrefsHelper(this);
		sp.putInt("isfirstYD", 1);
	}
}
