/*
 * Reaches the personal screen through login, home and Settings, and waits for the first profile
 * from the stub server. The camera, gallery and crop apps are answered through receiveResult with
 * the intents the screen started, so a new avatar goes camera or gallery, then crop, then upload
 * and profile change. Gallery picks are resolved by a small content provider registered under the
 * media store authority, whose single row carries the file path set in a static field. Request
 * counts are read before each action and compared after, so each test checks only the requests its
 * own steps caused.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.ImageDirectory;
import com.widget.nestrefreshableview.NestRefreshableView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal screen from Settings: the profile refresh, and a new avatar taken by the camera or
 * picked in the gallery, cropped and uploaded. The camera, gallery and crop apps are answered
 * through onActivityResult as they would answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/** The gallery's media store, which gives the file behind a picked picture's address. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by a test before the provider is registered; every query answers with it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row with the DATA column holding the path, whatever address is queried, so any
			// picked content address resolves to that file.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Logs in and opens the personal screen from home's Settings; waits for the first profile. */
	private static PersonalActivity openPersonal() throws Exception {
		AppTestSupport.server();
		// 900000 free blocks of 4096 bytes is about 3515 MB, above the 500 MB level at which home
		// asks about storage before going on.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
		HomeActivity home = AppTestSupport.launch(AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
		home.findViewById(R.id.home_setting).performClick();
		SettingActivity settings = AppTestSupport.launch(AppTestSupport.waitForNextStarted(home, 5000));
		settings.findViewById(R.id.user_info_layout).performClick();
		PersonalActivity personal = AppTestSupport.launch(AppTestSupport.waitForNextStarted(settings, 5000));
		// The name appears only after the first profile reply, so later counts start after it.
		assertTrue(AppTestSupport.waitFor(() -> "张师傅".equals(text(personal, R.id.ivProfileName)), 10000));
		return personal;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Reads the custom text view of the latest toast; called only after a step that shows one.
	 */
	private static String toastText() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	/** Taps the avatar, then one of the picker's buttons; returns the screen it starts, or null. */
	private static Intent pick(PersonalActivity personal, int button) {
		personal.findViewById(R.id.ivProfileAvatar).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(button).performClick();
		assertFalse(picker.isShowing());
		return shadowOf(personal).getNextStartedActivity();
	}

	/**
	 * A 150 by 150 single-colour bitmap returned in the crop result's data extra.
	 */
	private static Bitmap cropped() {
		Bitmap bitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff3366cc);
		return bitmap;
	}

	@Test
	public void profileRefreshShowsTheServersData() throws Exception {
		BackendServer server = AppTestSupport.server();
		PersonalActivity personal = openPersonal();
		// Baseline of 6011 requests, taken after the first profile has arrived.
		int refreshes = server.requestCount("6011");
		assertEquals("在线", text(personal, R.id.ivProfileOnline));
		assertEquals("13800000001", text(personal, R.id.learnMore));
		// the picture the server serves (the seed's are 96 pixels wide), not the 48-pixel default head
		String url = (String) server.profile(AppTestSupport.ACCOUNT).get("pictureurl");
		// The served file is looked up by the part of the picture address after its last slash.
		byte[] picture = server.storedFile(url.substring(url.lastIndexOf('/') + 1));
		int width = BitmapFactory.decodeByteArray(picture, 0, picture.length).getWidth();
		assertTrue(AppTestSupport.waitFor(() -> {
			Drawable avatar = ((android.widget.ImageView) personal.findViewById(R.id.ivProfileAvatar)).getDrawable();
			return avatar instanceof BitmapDrawable && ((BitmapDrawable) avatar).getBitmap().getWidth() == width;
		}, 10000));

		// a pull past the header's arrived height refreshes again; the reply ends the refresh
		NestRefreshableView pull = personal.findViewById(R.id.refreshable_root_view);
		int arrived = pull.getOriginRefreshHeight();
		assertTrue(arrived > 0);
		// The touch starts at y 10, so reaching y 10 + arrived + 40 pulls 40 pixels past the
		// arrived height; with arrived at 100 the pull ends at y 150.
		float far = 10 + arrived + 40;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// The first move passes the touch slop (2 + slop pixels) so the view takes over the
		// gesture before the long move.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100,
				12 + ViewConfiguration.get(personal).getScaledTouchSlop(), 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, far, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, far, 0));
		// After release the header rests at the arrived height while the refresh runs.
		assertEquals(arrived, pull.getChildAt(0).getLayoutParams().height);
		// The refresh counts as finished when one more 6011 request is seen and the header is back
		// to zero height.
		assertTrue(AppTestSupport.waitFor(() -> server.requestCount("6011") == refreshes + 1 && pull.getChildAt(0).getLayoutParams().height == 0, 10000));
	}

	@Test
	public void newAvatarReachesTheServer() throws Exception {
		BackendServer server = AppTestSupport.server();
		PersonalActivity personal = openPersonal();
		int uploads = server.uploadedKeys().size();
		Intent camera = pick(personal, R.id.take_photo);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write head.jpg in the image directory, and crop is then started
		// on that same file.
		Uri head = Uri.fromFile(new File(ImageDirectory.getImageDirPath(), "head.jpg"));
		assertEquals(head, camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));

		// The camera result carries no data; the screen goes on from the file it named and starts
		// the crop app.
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(personal).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(head, crop.getData());
		Bitmap bitmap = cropped();
		shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
		// Idling the main looper lets the wait dialog, posted after the crop result, appear.
		ShadowLooper.idleMainLooper();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait.isShowing());

		assertTrue(AppTestSupport.waitFor(() -> !wait.isShowing(), 15000));
		List<String> keys = server.uploadedKeys();
		// One new upload; its key is the first in the list, the file is stored and the profile
		// address is built from the upload host and that key.
		assertEquals(uploads + 1, keys.size());
		assertNotNull(server.storedFile(keys.get(0)));
		assertEquals("http://" + server.uploadHost() + "/files/" + keys.get(0), server.profile(AppTestSupport.ACCOUNT).get("pictureurl"));
		Drawable avatar = ((android.widget.ImageView) personal.findViewById(R.id.ivProfileAvatar)).getDrawable();
		// The avatar shows the very bitmap the crop returned, checked by identity.
		assertTrue(((BitmapDrawable) avatar).getBitmap() == bitmap);
	}

	@Test
	public void cancelInThePickerAndInTheAppsItOpens() throws Exception {
		BackendServer server = AppTestSupport.server();
		PersonalActivity personal = openPersonal();
		// Upload and 6012 requests are counted together; every cancel path below must leave the
		// sum unchanged.
		int sent = server.requestCount("upload") + server.requestCount("6012");
		assertNull(pick(personal, R.id.cancel));
		Intent camera = pick(personal, R.id.take_photo);
		shadowOf(personal).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(personal).getNextStartedActivity());
		Intent gallery = pick(personal, R.id.choose_photo);
		shadowOf(personal).receiveResult(gallery, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(personal).getNextStartedActivity());
		camera = pick(personal, R.id.take_photo);
		shadowOf(personal).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(personal).getNextStartedActivity();
		shadowOf(personal).receiveResult(crop, Activity.RESULT_CANCELED, null);
		// A second for any late request to arrive before the sum is compared.
		AppTestSupport.waitFor(() -> false, 1000);
		assertEquals(sent, server.requestCount("upload") + server.requestCount("6012"));
		// The latest dialog is the picker, closed by the crop cancel path.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void refusedUploadSaysSoAndClosesTheWaitDialog() throws Exception {
		BackendServer server = AppTestSupport.server();
		PersonalActivity personal = openPersonal();
		Object before = server.profile(AppTestSupport.ACCOUNT).get("pictureurl");
		int tokens = server.requestCount("6015");
		int changes = server.requestCount("6012");
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
		Gallery.path = photo.getAbsolutePath();
		// Registering the provider under the media store authority makes the picked address "7"
		// resolve to the photo path, which the crop intent must carry.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
		server.setRejectTokens(true);
		// The finally turns token rejection off again whatever the assertions do.
		try {
			Intent gallery = pick(personal, R.id.choose_photo);
			assertEquals(Intent.ACTION_PICK, gallery.getAction());
			shadowOf(personal).receiveResult(gallery, Activity.RESULT_OK,
					new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
			Intent crop = shadowOf(personal).getNextStartedActivity();
			assertEquals(Uri.fromFile(photo), crop.getData());
			shadowOf(personal).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped()));
			ShadowLooper.idleMainLooper();
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(wait.isShowing());
			assertTrue(AppTestSupport.waitFor(() -> !wait.isShowing(), 15000));
		} finally {
			server.setRejectTokens(false);
		}
		assertEquals("头像上传失败", toastText());
		// A token was asked for, but with it refused no 6012 request was sent and the profile
		// address is unchanged.
		assertTrue(server.requestCount("6015") > tokens);
		assertEquals(changes, server.requestCount("6012"));
		assertEquals(before, server.profile(AppTestSupport.ACCOUNT).get("pictureurl"));
	}

	@Test
	public void noSdCardNoPhoto() throws Exception {
		PersonalActivity personal = openPersonal();
		// The storage state changes after the screen is open, so the check runs when the camera
		// button is tapped; no screen starts and a toast explains why.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertNull(pick(personal, R.id.take_photo));
		assertEquals("未检测到SD卡，无法设置头像", toastText());
	}
}
