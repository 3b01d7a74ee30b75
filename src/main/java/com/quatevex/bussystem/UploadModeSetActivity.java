/*
 * Lets the user choose between two upload network modes, kept as an int under
 * "upload_network_mode". initView reads the stored value and shows the matching status marker.
 * Each row click writes the new value and swaps the two markers at once, so the saved value and
 * the visible marker stay in step.
 */
package com.quatevex.bussystem;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.quatevex.util.PrefsHelper;

public class UploadModeSetActivity extends BaseActivity implements
		View.OnClickListener
{
	private PrefsHelper prefs;
	private View modeOneView;
	private View modeTwoView;

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_pref_network);
		prefs = new PrefsHelper(this);
		findViewById(R.id.header_back).setOnClickListener(this);
		findViewById(R.id.menu_five_layout).setOnClickListener(this);
		findViewById(R.id.menu_six_layout).setOnClickListener(this);

		((TextView) findViewById(R.id.header_text)).setText(getString(R.string.menu_set_network_title));

		modeOneView = findViewById(R.id.img_status_one);
		modeTwoView = findViewById(R.id.img_status_two);
		// Only 0 shows the first marker, and any other stored value shows the second, so a missing
		// preference (default 0) picks the first mode.
		if (prefs.getInt("upload_network_mode", 0) == 0)
		{
			modeOneView.setVisibility(View.VISIBLE);
			modeTwoView.setVisibility(View.GONE);
		} else
		{
			modeOneView.setVisibility(View.GONE);
			modeTwoView.setVisibility(View.VISIBLE);
		}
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
		// The "five" row stores 1, which is the value that modeTwoView marks. The "six" row below
		// stores 0 for modeOneView.
		case R.id.menu_five_layout:
			prefs.putInt("upload_network_mode", 1);
			modeOneView.setVisibility(View.GONE);
			modeTwoView.setVisibility(View.VISIBLE);
			break;

		case R.id.menu_six_layout:
			prefs.putInt("upload_network_mode", 0);
			modeOneView.setVisibility(View.VISIBLE);
			modeTwoView.setVisibility(View.GONE);
			break;

		case R.id.header_back:
			finish();
			break;
		default:
			break;
		}
	}

}
