/*
 * Shows messages through one reused long-duration toast, so a new message replaces the current
 * text instead of queueing another toast.
 */
package com.quatevex.util;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.Toast;

@SuppressLint("ShowToast") public class ToastUtil {
	private static Toast toast;

	public static void show(String chMsg) {
		if (null == toast) {
			toast = new Toast(BusApplication.getInstance());
			// The view comes from a makeText toast because setText needs that layout.
			View v = Toast.makeText(BusApplication.getInstance(), "", Toast.LENGTH_LONG).getView();

			toast.setView(v);
			toast.setDuration(Toast.LENGTH_LONG);
		}
		// Appending "" turns a null message into "null".
		toast.setText(chMsg + "");
		toast.show();
	}
}
