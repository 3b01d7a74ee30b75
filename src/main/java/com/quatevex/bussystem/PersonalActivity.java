/*
 * Shows the user's profile and lets them pick a new avatar. initView starts a pull-to-refresh
 * whose onRefreshing calls loadUserInfo. The reply reaches onResponse, which posts a
 * PersonalResponseTask to the UI thread, and updateUserInfo fills the views from userInfo. Tapping
 * the avatar or modify_info opens a bottom photo dialog; its results come back through
 * onActivityResult into cropImage, whose 1012 result becomes avatarBitmap and sends message 5001
 * to avatarHandler. The listener, handler and task helpers are each built with this activity.
 */
package com.quatevex.bussystem;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.network.NetworkController;
import com.quatevex.bean.UserInfo;
import com.quatevex.bussystem.helper.BusConnector;
import com.quatevex.util.AccountValidator;
import com.quatevex.util.ImageDisplayer;
import com.quatevex.util.ResultListener;
import com.quatevex.util.UriUtil;
import com.widget.makeramen.RoundedImageView;
import com.widget.nestrefreshableview.NestRefreshableView;
import com.widget.nestrefreshableview.RefreshableHelper;

import java.io.File;

/**
 * 个人信息
 * 
 */
public class PersonalActivity extends BaseActivity implements View.OnClickListener,
		RefreshableHelper {
	ImageView avatarView;
	private TextView nameView;
	NestRefreshableView refreshView;
	NetworkController dataRequest;
	BusConnector loadingHelper = new BusConnector();
	/**
	 * Holds the cropped avatar; recycleBitmap releases the previous one before a new crop result
	 * replaces it.
	 */
	Bitmap avatarBitmap;
	UserInfo userInfo;
	Dialog photoDialog;

	ResultListener avatarCallback = new AvatarResultListener(this);

	@SuppressLint("HandlerLeak")
	Handler avatarHandler = new AvatarHandler(this);

	private void initViews() {
		((TextView) findViewById(R.id.title_text))
				.setText(R.string.personal_info);

		avatarView = (RoundedImageView) findViewById(R.id.avatar);
		nameView = (TextView) findViewById(R.id.user_name);
		// Replaces the paint flags with the underline flag alone, so the name is drawn underlined.
		nameView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

	// 设置界面数据
	final void updateUserInfo() {
		// Returns without touching any view until userInfo has been set, so a call before the
		// first load changes nothing.
		if (userInfo == null) {
			return;
		}
		// default_icon is passed as the fallback drawable for the avatar URL.
		ImageDisplayer.getInstance().display(avatarView, userInfo.getAvatarUrl(), R.drawable.default_icon);
		((TextView) findViewById(R.id.job_num)).setText(userInfo.getJobNumber());
		// Gender code 1 shows the woman label; every other value, including 0 or any unknown code,
		// shows the man label.
		if (1 == userInfo.getGender()) {
			((TextView) findViewById(R.id.gender))
					.setText(R.string.gender_woman);
		} else {
			((TextView) findViewById(R.id.gender)).setText(R.string.gender_man);
		}
		nameView.setText(userInfo.getName());
	}

	@SuppressLint("InflateParams")
	private void showPhotoDialog() {
		// Returns early while the dialog is on screen, so repeated taps do not stack dialogs.
		if (photoDialog != null && photoDialog.isShowing()) {
			return;
		}
		View cameraView = getLayoutInflater().inflate(R.layout.camera_dialog,
				null);

		// One listener instance serves the camera, photo and cancel buttons, which it tells apart
		// itself.
		View.OnClickListener clickListener = new PhotoDialogClickListener(this);
		cameraView.findViewById(R.id.camera).setOnClickListener(clickListener);
		cameraView.findViewById(R.id.photo).setOnClickListener(clickListener);
		cameraView.findViewById(R.id.camera_cancel).setOnClickListener(clickListener);

		photoDialog = new Dialog(this,
				R.style.dialog_translucent_background_confirm);
		photoDialog.setContentView(cameraView);

		// Anchors the dialog to the bottom edge and stretches it to the full display width.
		WindowManager.LayoutParams params = photoDialog.getWindow().getAttributes();
		params.gravity = Gravity.BOTTOM;
		params.width = getWindowManager().getDefaultDisplay().getWidth();
		photoDialog.getWindow().setAttributes(params);
		photoDialog.getWindow().setWindowAnimations(
				R.style.drop_photo_dialog_style);
		photoDialog.show();
	}

	private void recycleBitmap() {
		// Recycles before dropping the reference; the field is null afterwards, so a second call
		// does nothing.
		if (avatarBitmap != null) {
			avatarBitmap.recycle();
			avatarBitmap = null;
		}
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_personal);
		dataRequest = new NetworkController();
		dataRequest.setListener(this);
		refreshView = (NestRefreshableView) findViewById(R.id.refresh_view);
		refreshView.setRefreshableHelper(this);
		refreshView.startRefresh();
		initViews();
		findViewById(R.id.modify_info).setOnClickListener(this);
		findViewById(R.id.avatar).setOnClickListener(this);
		findViewById(R.id.title_back).setOnClickListener(this);
	}

	@Override
	public void onResponse(int requestType, final String errorCode, Object data) {
		runOnUiThread(new PersonalResponseTask(this, requestType, errorCode, data));
		super.onResponse(requestType, errorCode, data);
	}

	@Override
	protected void handleFinishIntent(Intent intent) {
		finish();
	}

	public void cropImage(Uri uri) {
		// Asks for a square crop with aspect 1:1 and a 150 by 150 output. With return-data, the
		// bitmap comes back in the result extras under data, which the 1012 branch of
		// onActivityResult reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("return-data", true);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		startActivityForResult(intent, 1012);
	}

	@Override
	public boolean onRefreshPrepare(int status) {
		// Multiplying by 0 before dividing by 3 makes the normal header height 0. For example, an
		// origin height of 120 gives 120*0/3 = 0, while the refreshing and arrived heights stay at
		// 120.
		refreshView.setRefreshNormalHeight(refreshView
				.getOriginRefreshHeight()
				* 0 / 3);
		refreshView.setRefreshingHeight(refreshView.getOriginRefreshHeight());
		refreshView.setRefreshArrivedStateHeight(refreshView
				.getOriginRefreshHeight());
		return false;
	}

	@SuppressLint("InflateParams")
	@Override
	public View createRefreshHeader() {
		return LayoutInflater.from(this).inflate(R.layout.refresh_header, null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1010:
			// A canceled result skips the crop. Otherwise head.jpg in the image directory is
			// cropped, and any exception is logged and reported with a toast.
			if (RESULT_CANCELED == resultCode) {
				break;
			}
			try {
				cropImage(Uri.fromFile(new File(AccountValidator.getImageDir(),
						"head.jpg")));
			} catch (Exception e) {
				e.printStackTrace();
				showToast(false, R.string.resource_not_found);
			}
			break;
		case 1011:
			// Null data means nothing came back. On KitKat and later the returned URI is turned
			// into a file path and then a file URI, and an empty path skips the crop. Older
			// versions crop the returned URI directly.
			if (data == null) {
				break;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String path = UriUtil.getPath(this, data.getData());
				if (!TextUtils.isEmpty(path)) {
					Uri uri = Uri.fromFile(new File(path));
					if (uri != null) {
						cropImage(uri);
					}
				}
			} else {
				cropImage(data.getData());
			}
			break;
		case 1012:
			if (data != null) {
				Bundle extras = data.getExtras();
				if (extras != null) {
					// The old bitmap is recycled before the new one is read, even if the new
					// parcelable is null, in which case no message is sent.
					recycleBitmap();
					avatarBitmap = extras.getParcelable("data");
					if (avatarBitmap != null) {
						avatarHandler.sendEmptyMessage(5001);
					}
				}
			}
			break;
		default:
			break;

		}
		// super runs for every request code, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View V) {
		switch (V.getId()) {
		// Both the modify_info row and the avatar open the photo dialog.
		case R.id.modify_info:
		case R.id.avatar:
			showPhotoDialog();
			break;
		case R.id.title_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefreshing(View view) {
		// Each pull reloads the profile; the result returns through onResponse.
		dataRequest.loadUserInfo();
	}

}
