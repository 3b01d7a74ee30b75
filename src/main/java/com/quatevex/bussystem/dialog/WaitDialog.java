/*
 * Blocking wait indicator, one per instance. show builds and displays a small fixed-size dialog
 * only when none is held, and the user cannot cancel it. dismiss closes it under the lock and
 * clears the field, even if closing throws, so the next show builds a new one.
 */
package com.quatevex.bussystem.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import com.quatevex.bussystem.R;
import com.quatevex.util.DensityUtils;

@SuppressLint("InflateParams")
public class WaitDialog {

	private Dialog	dialog;

	Object			lock	= new Object();

	public void dismiss() {
		try {
			synchronized (lock) {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}
			}
		} catch (Exception e) {
			// A window that is already gone still lets the next show build a new dialog.
			dialog = null;
			e.printStackTrace();
		}
	}

	public void show(Context context) {
		// A dialog that is already held blocks building another one, and only dismiss clears it.
		if (dialog == null) {
			View v = LayoutInflater.from(context).inflate(R.layout.dialog_wait, null);
			// The cast below needs an Activity context; any other Context throws
			// ClassCastException.
			DisplayMetrics outMetrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			dialog = new Dialog(context, R.style.myDialogTheme);
			dialog.setContentView(v);
			dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
			// Sized to a fixed 120 by 120 dp square, converted to pixels for the screen's density.
			dialog.getWindow().setLayout(DensityUtils.dpToPx(context, 120.0F), DensityUtils.dpToPx(context, 120.0F));
			dialog.setCancelable(false);
			dialog.show();
		}
	}

}
