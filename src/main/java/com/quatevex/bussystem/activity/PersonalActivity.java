/*
 * Shows the user's profile in a pull-to-refresh view and lets the user replace the avatar.
 * initViews creates the ApiClient and the NestRefreshableView and calls startRefresh; onRefreshing
 * then requests fetchUserInfo. Replies pass through onResult to PersonalResponseRunnable on the UI
 * thread, and refreshUserInfo draws userInfo into the header views. Tapping the header or the
 * avatar opens a bottom picker dialog. Camera results (request 1010) and gallery results (1011) go
 * to the system crop activity (1012). Its returned bitmap is kept in avatarBitmap, and uiHandler
 * gets message 5001.
 */
package com.quatevex.bussystem.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.api.ApiClient;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.WaitDialog;
import com.quatevex.model.DeviceInfo;
import com.quatevex.util.ImageDirectory;
import com.quatevex.util.ImageLoader;
import com.quatevex.util.UploadListener;
import com.quatevex.util.UriUtil;
import com.widget.makeramen.RoundedImageView;
import com.widget.nestrefreshableview.NestRefreshableView;
import com.widget.nestrefreshableview.RefreshableCallback;

import java.io.File;

public class PersonalActivity extends BaseActivity implements OnClickListener, RefreshableCallback {

    /**
     * Created in initViews with this activity as listener, so fetchUserInfo replies arrive in
     * onResult.
     */
    ApiClient apiClient;
	WaitDialog progressHelper = new WaitDialog();
    DeviceInfo userInfo;
    private TextView linkView;

    /**
     * The normal height is origin times 0 over 3, so an origin of 120 gives 0. The refreshing and
     * arrived heights are both set to the full origin height.
     */
    @Override
    public boolean onPullRefreshPrepare(int stage) {
        refreshView.setRefreshNormalHeight(refreshView.getOriginRefreshHeight() * 0
                / 3);
        refreshView.setRefreshingHeight(refreshView.getOriginRefreshHeight());
        refreshView.setRefreshArrivedStateHeight(refreshView.getOriginRefreshHeight());
        return false;
    }

    /**
     * Inflated without a parent, which the annotation permits; the refresh view supplies the
     * placement.
     */
    @Override
    @SuppressLint("InflateParams")
    public View createHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.item_personal_info_row, null);
        return view;
    }

    /**
     * Each pull triggers a new user-info request; the reply comes back through onResult.
     */
    @Override
    public void onRefreshing(View view) {
        apiClient.fetchUserInfo();
    }

    /**
     * Posts the reply to the UI thread first, then hands the same values to the base class.
     */
    @Override
	public void onResult(int method, String errorCode, Object data) {
        runOnUiThread(new PersonalResponseRunnable(this, method, errorCode, data));
		super.onResult(method, errorCode, data);
	}

	/**
	 * Any delivered intent closes the screen.
	 */
	@Override
	protected void handleIntent(Intent intent) {
        finish();
	}

	/**
	 * Sets avatarView and linkView, which refreshUserInfo needs; it runs in initViews just after
	 * startRefresh.
	 */
	private void initProfileViews() {
		TextView banner = (TextView) findViewById(R.id.banner_message);
		banner.setText(getString(R.string.menu_personal));

        avatarView = (RoundedImageView) findViewById(R.id.ivProfileAvatar);
        linkView = (TextView) findViewById(R.id.learnMore);
        linkView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	}

    @Override
    protected void initViews() {
        setContentView(R.layout.activity_personal_info);
        apiClient = new ApiClient();
        apiClient.setListener(this);

        refreshView = (NestRefreshableView) findViewById(R.id.refreshable_root_view);
        refreshView.setRefreshableHelper(this);
        refreshView.startRefresh();

        initProfileViews();

        findViewById(R.id.profile_header).setOnClickListener(this);
        findViewById(R.id.ivProfileAvatar).setOnClickListener(this);
        findViewById(R.id.btn_back).setOnClickListener(this);
    }

	/**
	 * The header and the avatar both open the same picker.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.profile_header:
            showPickerDialog();
            break;
		case R.id.ivProfileAvatar:
            showPickerDialog();
			break;
		case R.id.btn_back:
            finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the cropped avatar; recycleAvatar frees the previous bitmap before it is replaced.
	 */
	Bitmap avatarBitmap;
	/**
	 * A new dialog is built each time showPickerDialog runs while none is showing.
	 */
	Dialog pickerDialog;
	UploadListener uploadListener = new PersonalUploadListener(this);
	NestRefreshableView refreshView;
	ImageView avatarView;

	/**
	 * The base implementation is called after every request code, handled or not.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1010: // 拍摄照片

            // Any result except cancel crops head.jpg in the image directory; an exception here
            // shows the no-SD-card toast.
            if (resultCode != Activity.RESULT_CANCELED) {
                try {
                    File path = new File(ImageDirectory.getImageDirPath(), "head.jpg");
                    cropImage(Uri.fromFile(path));
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast(false, R.string.hint_no_sdcard);
                }
            }
			break;
		case 1011:// 相册读取
			if (data != null) {
                // On KitKat and newer, the returned URI is resolved to a file path and rewrapped
                // as a file URI; an empty path means no crop. Older versions pass the URI through
                // directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String path = UriUtil.getPathFromUri(this, data.getData());
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        Uri uri = Uri.fromFile(file);
                        if (uri != null) {
                            cropImage(uri);
                        }
                    }
                } else {
                    cropImage(data.getData());
                }
			}
			break;
		// The crop was started with return-data set to true, so the bitmap comes back inline under
		// the "data" extra.
		case 1012: {
            if (data != null) {
                Bundle extras = data.getExtras();
                if (extras != null) {
                    recycleAvatar();
                    avatarBitmap = extras.getParcelable("data");
                    if (avatarBitmap != null) {
                        // Only a non-null bitmap is signalled to the handler, with message 5001.
                        uiHandler.sendEmptyMessage(5001);
                    }
                }
            }
			}
			break;
		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Does nothing while userInfo is null. A status of 1 shows the online label, and any other
	 * value shows the offline label.
	 */
	final void refreshUserInfo() {
        if (userInfo != null) {
            ImageLoader.getInstance().displayImage(avatarView, userInfo.getLocation(), R.drawable.head);
            ((TextView) findViewById(R.id.ivProfileName)).setText(userInfo.getDeviceName());
            if (1 == userInfo.getStatus()) {
                ((TextView) findViewById(R.id.ivProfileOnline)).setText(R.string.label_online);
            }else{
                ((TextView) findViewById(R.id.ivProfileOnline)).setText(R.string.label_offline);
            }
            linkView.setText(userInfo.getRemark());

        }
    }

	/**
	 * The handler is built around this activity, so messages such as 5001 reach its state.
	 */
	@SuppressLint("HandlerLeak")
	Handler uiHandler = new PersonalHandler(this);

	/**
	 * The guard keeps a second picker from stacking on one already showing. The dialog sits at the
	 * bottom and spans the full display width.
	 */
	@SuppressLint("InflateParams")
	private void showPickerDialog() {
		if (pickerDialog == null || !pickerDialog.isShowing()) {
			View view = getLayoutInflater().inflate(R.layout.item_photo_picker, null);
			OnClickListener listener = new PickerItemListener(this);
			view.findViewById(R.id.choose_photo).setOnClickListener(listener);
			view.findViewById(R.id.take_photo).setOnClickListener(listener);
			view.findViewById(R.id.cancel).setOnClickListener(listener);

            pickerDialog = new Dialog(this, R.style.CustomPhotoPickerDialog);
			pickerDialog.setContentView(view);
			WindowManager.LayoutParams params = pickerDialog.getWindow().getAttributes();
			params.gravity = Gravity.BOTTOM;
			params.width = getWindowManager().getDefaultDisplay().getWidth();
			pickerDialog.getWindow().setAttributes(params);
			pickerDialog.getWindow().setWindowAnimations(R.style.CustomPhotoPickerDialogAnim);
			pickerDialog.show();
		}
	}

	/**
	 * Requests a 1:1 crop scaled to 150 by 150 pixels. The result returns inline to
	 * onActivityResult under request 1012.
	 */
	public void cropImage(Uri uri) {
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

    /**
     * Sets the field to null after recycling, so a recycled bitmap is never used again.
     */
    private void recycleAvatar() {
        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }
    }

}
