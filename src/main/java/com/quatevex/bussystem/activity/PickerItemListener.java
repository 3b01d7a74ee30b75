package com.quatevex.bussystem.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;

import com.quatevex.bussystem.R;
import com.quatevex.util.ImageDirectory;

import java.io.File;

/**
 * Buttons of the photo dialog: choose_photo picks from the gallery (1011), take_photo has the
 * camera write ImageDirectory/head.jpg (1010), which onActivityResult crops. Every button closes
 * the dialog.
 */
class PickerItemListener implements OnClickListener {
	final PersonalActivity activity;

	PickerItemListener(PersonalActivity personalActivity) {
		activity = personalActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.choose_photo:
			activity.startActivityForResult(new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1011);
			break;
		case R.id.take_photo:
			// The photo is kept on the SD card; without one the camera is not started.
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File file = new File(ImageDirectory.getImageDirPath(), "head.jpg");
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, 1010);
			} else {
				activity.showToast(false, R.string.hint_no_sdcard);
			}
			break;
		default:
			break;
		}
		activity.pickerDialog.dismiss();
	}
}
