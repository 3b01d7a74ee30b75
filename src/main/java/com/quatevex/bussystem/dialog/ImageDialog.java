package com.quatevex.bussystem.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;

import com.quatevex.bussystem.R;
import com.quatevex.util.BitmapReadyCallback;
import com.quatevex.util.ImageLoader;
import com.widget.makeramen.MyImageView;

/**
 * Full-window image viewer. The bitmap arrives later through onBitmapReady, and touching the image
 * closes the dialog.
 */
@SuppressLint("InflateParams")
public class ImageDialog implements BitmapReadyCallback {

	private Context		context;

	private MyImageView	imageView;

	private View		view;

	Dialog				dialog;

	// The image last asked for; the loader hands it back as the bitmap's name.
	private String		url;

	public ImageDialog(Context context) {
		this.context = context;
		init();
	}

	private void init() {}

	@Override
	public void onBitmapReady(String url, Bitmap bitmap) {
			// The bitmap is applied only while the dialog is showing and only for the image last
			// asked for, so one that arrives after dismissal or for an earlier image is dropped.
			if (dialog.isShowing() && url.equals(this.url)) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageBitmap(bitmap);
			} 
	}

	/**
	 * When preview is true, path is a local file path rather than a URL.
	 */
	public void show(final String path, boolean preview) {
			// A call made while the dialog is showing does nothing. Otherwise the view and the
			// dialog are built again.
			if (dialog == null || !dialog.isShowing()) {
				view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_photodetail, null);
				imageView = (MyImageView) view.findViewById(R.id.photo_img);
				DisplayMetrics outMetrics = new DisplayMetrics();
				((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				// The image stays hidden until its bitmap arrives.
				imageView.setVisibility(View.GONE);
				imageView.setCustomTouchListener(new ImageDialogTouchListener(this));
				dialog = new Dialog(context, R.style.myDialogTheme);
				dialog.setContentView(view);
				dialog.getWindow().setWindowAnimations(R.style.myDialogAnim);
				View v= ((Activity) context).getWindow().findViewById(android.R.id.content);
				
				// Sized to the activity's content view. Its width and height are zero until that
				// view has been laid out.
				dialog.getWindow().setLayout(v.getWidth(), v.getHeight());
				dialog.show();
				// a local path is loaded through a file:// uri
				if (preview) {
					url = "file://" + path;
				} else {
					url = path;
				}
				ImageLoader.getInstance().loadBitmap(url, url, this);
			} 
	}

	public boolean isShowing() {
		return dialog == null ? false : dialog.isShowing();
	}


}
