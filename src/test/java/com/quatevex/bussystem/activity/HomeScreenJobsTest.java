package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ListView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.dialog.LoadingDialog;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.PrefsHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Home screen jobs 7-9 (issue "Home screen jobs"): choosing the bus, the camera modes and the
 * storage warning at start, each from the login as the app reaches the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenJobsTest {
	private final List<ActivityController<HomeActivity>> homes = new ArrayList<>();

	/** Ends the home screens, which stops the upload threads that outlive a test otherwise. */
	@After
	public void closeHomes() {
		for (ActivityController<HomeActivity> home : homes) {
			if (!home.get().isDestroyed()) {
				home.pause().stop().destroy();
			}
		}
	}

	/** Job 7: the route panel slides in and out; choosing a bus stores it and updates the counter. */
	@Test
	public void choosingTheBusStoresItAndShowsItsPendingCounter() throws Exception {
		Intent intent = loginWithFreeSpace(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, 2000);
		ActivityController<HomeActivity> home = openHome(intent);
		HomeActivity a = home.get();
		View panel = a.findViewById(R.id.bus_info);
		View counter = a.findViewById(R.id.bus_counter);
		assertEquals("粤A10001", text(a, R.id.school_no));

		a.findViewById(R.id.bus_layout).performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		AppTestSupport.waitFor(() -> false, 600);
		// Stops are the buses of both schools; the chosen bus is run by both schools.
		ListView stops = a.findViewById(R.id.busno_list);
		ListView routes = a.findViewById(R.id.route_list);
		assertEquals("粤A10001\n粤A10002\n粤A10003\n", AppTestSupport.texts(stops));
		assertEquals("阳光实验小学\n育才第二小学\n", AppTestSupport.texts(routes));

		stops.performItemClick(stops.getChildAt(1), 1, 1);
		AppTestSupport.waitFor(() -> false, 300);
		assertEquals("阳光实验小学\n", AppTestSupport.texts(routes));
		assertEquals("粤A10002", text(a, R.id.school_no));
		assertEquals("粤A10002", new PrefsHelper(a).getString("school_busno"));
		assertEquals(View.GONE, counter.getVisibility());

		a.findViewById(R.id.bus_info).performClick();
		assertTrue("panel hidden after the slide-out",
				AppTestSupport.waitFor(() -> panel.getVisibility() == View.GONE, 3000));

		// A record of the chosen bus not yet uploaded: the counter shows on the next resume, where
		// the count runs on a worker thread.
		storeRecord("1001000102", "f0102", 102, "粤A10002");
		home.pause().resume();
		assertTrue("counter shown", AppTestSupport.waitFor(() -> counter.getVisibility() == View.VISIBLE, 5000));

		a.findViewById(R.id.bus_layout).performClick();
		AppTestSupport.waitFor(() -> false, 600);
		stops.performItemClick(stops.getChildAt(0), 0, 0);
		assertEquals("粤A10001", text(a, R.id.school_no));
		assertEquals(View.GONE, counter.getVisibility());
	}

	/** Job 8: thumbnail, full screen, hidden preview with the account's warning, camera switch. */
	@Test
	public void cameraModesFollowTheButtons() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamera.addCameraInfo(1, front);
		// This account logs in with loginstate 2, which sets its hint flag.
		Intent intent = loginWithFreeSpace("13800000002", "888888", 2000);
		ActivityController<HomeActivity> home = openHome(intent);
		HomeActivity a = home.get();
		AppTestSupport.waitFor(() -> false, 500);
		DisplayMetrics metrics = a.getResources().getDisplayMetrics();
		View preview = a.findViewById(R.id.cam_preview);
		View warn = a.findViewById(R.id.warn_layout);
		View sizes = a.findViewById(R.id.camera_size);

		Calendar today = Calendar.getInstance();
		int[] days = {R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
				R.string.thursday, R.string.friday, R.string.saturday};
		assertEquals(today.get(Calendar.DAY_OF_MONTH) + "", text(a, R.id.date));
		assertEquals(a.getString(R.string.xingqi) + a.getString(days[today.get(Calendar.DAY_OF_WEEK) - 1]),
				text(a, R.id.weekday));

		// Resume: the front camera as a corner thumbnail.
		assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, ShadowCamera.getLastOpenedCameraId());
		assertEquals(metrics.widthPixels / 3 - 40, preview.getLayoutParams().width);
		// The system reports the surface's size: the preview runs on it.
		SurfaceHolder holder = ((SurfaceView) preview).getHolder();
		shadowOf((SurfaceView) preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 240);
		assertTrue(shadowOf(a.camera).isPreviewing());
		assertEquals(holder, shadowOf(a.camera).getPreviewDisplay());

		preview.performClick();
		assertEquals(metrics.widthPixels, a.findViewById(R.id.home_preview_container).getLayoutParams().width);
		assertEquals(View.VISIBLE, sizes.getVisibility());
		a.findViewById(R.id.camera_switch).performClick();
		assertEquals(Camera.CameraInfo.CAMERA_FACING_BACK, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(a.camera).isPreviewing());

		a.onBackPressed();
		assertFalse(a.isFinishing());
		assertEquals(metrics.widthPixels / 3 - 40, preview.getLayoutParams().width);

		// Hidden preview: 1x1, and for this account the warning until it is confirmed.
		preview.performClick();
		a.findViewById(R.id.camera_size_small).performClick();
		assertEquals(1, preview.getLayoutParams().width);
		assertEquals(View.VISIBLE, warn.getVisibility());
		a.findViewById(R.id.confirm).performClick();
		assertEquals(View.GONE, warn.getVisibility());
		assertEquals(metrics.widthPixels, a.findViewById(R.id.home_preview_container).getLayoutParams().width);
		a.findViewById(R.id.camera_size_small).performClick();
		assertEquals(View.GONE, warn.getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.preview).getVisibility());

		a.findViewById(R.id.preview).performClick();
		a.findViewById(R.id.camera_size_middle).performClick();
		assertEquals(metrics.widthPixels / 3 - 40, preview.getLayoutParams().width);
		assertEquals(View.GONE, a.findViewById(R.id.preview).getVisibility());
		assertEquals(View.GONE, sizes.getVisibility());
	}

	/** The loading dialog of a failed camera, shown again right after a dismiss, still goes at the next dismiss. */
	@Test
	public void loadingDialogShownAgainCanBeDismissed() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingDialog loading = LoadingDialog.getInstance();
		loading.show(screen);
		loading.dismiss();
		loading.show(screen);
		Dialog shown = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper();
		loading.dismiss();
		assertFalse(shown.isShowing());
	}

	/** Job 9: with enough free space no warning shows and the pending records are uploaded. */
	@Test
	public void enoughSpaceStartsRecordUpload() throws Exception {
		Intent intent = loginWithFreeSpace(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, 2000);
		BackendServer server = AppTestSupport.server();
		// A swiped record whose photo is written, as the photo step leaves it.
		String picture = storeRecord("1001000101", "f0101", 101, "粤A10001");
		DatabaseHelper.getInstance().getSignRecordDao().updatePicture("", -2, picture);
		openHome(intent);
		assertTrue("record uploaded", AppTestSupport.waitFor(
				() -> server.signRecords().toString().contains("1001000101"), 10000));
		assertEquals("", storageWarning());
	}

	/** Job 9 thresholds: under 30 MB the second confirmation, under 500 MB the confirmation. */
	@Test
	public void lowSpaceAsksBeforeUploading() throws Exception {
		Intent intent = loginWithFreeSpace(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD, 2000);

		freeSpace(29);
		ActivityController<HomeActivity> home = openHome(intent);
		assertTrue(storageWarning().contains("不足30MB"));
		tapInShowingDialog(R.id.tvConfirmCancel);
		assertEquals("", storageWarning());
		home.pause().stop().destroy();

		freeSpace(30);
		home = openHome(intent);
		assertTrue(storageWarning().contains("不足500MB"));
		tapInShowingDialog(R.id.tvConfirmOk);
		assertEquals("", storageWarning());
		home.pause().stop().destroy();

		freeSpace(500);
		openHome(intent);
		assertEquals("", storageWarning());
	}

	private ActivityController<HomeActivity> openHome(Intent intent) {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		homes.add(home);
		return home;
	}

	private static Intent loginWithFreeSpace(String account, String password, int mb) throws Exception {
		AppTestSupport.server();
		freeSpace(mb);
		Intent intent = AppTestSupport.startAndLogin(account, password);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Stores a sign record of school s01 taken now and not uploaded; returns its picture path. */
	private static String storeRecord(String cardno, String familyid, int busid, String busno) {
		SignRecord record = new SignRecord();
		record.setCardno(cardno);
		record.setFamilyid(familyid);
		record.setSchoolid("s01");
		record.setBusid(busid);
		record.setBusno(busno);
		record.setSigntime(System.currentTimeMillis());
		record.setPicpath(cardno + ".jpg");
		DatabaseHelper.getInstance().getSignRecordDao().insert(record);
		return record.getPicpath();
	}

	private static void freeSpace(int mb) {
		// ShadowStatFs counts blocks of 4096 bytes: 256 make a megabyte.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * 256, mb * 256, mb * 256);
	}

	private static String text(HomeActivity a, int id) {
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	/** The texts of the showing dialogs that speak of storage, "" when none does. */
	private static String storageWarning() {
		StringBuilder out = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			String t = d.isShowing() ? AppTestSupport.texts(d.getWindow().getDecorView()) : "";
			if (t.contains("存储空间")) {
				out.append(t);
			}
		}
		return out.toString();
	}

	private static void tapInShowingDialog(int id) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				d.findViewById(id).performClick();
				return;
			}
		}
	}
}
