/*
 * A plain Activity that only shows the activity_main layout, without BaseActivity's receiver,
 * gestures or toasts.
 */
package com.quatevex.bussystem;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}
}
