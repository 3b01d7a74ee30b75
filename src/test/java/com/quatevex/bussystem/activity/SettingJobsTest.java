/*
 * Drives the settings screen reached from home against the stub backend. The helper openSettings
 * logs in, gives external storage plenty of free blocks and launches the screen. The tests check
 * the cache-size label and its clearing dialog, and that the left button of both confirm dialogs
 * leaves files, preferences and the session alone. They also check that logging out ends the
 * session on both sides and sends the next launch to login, and how recorded traffic per network
 * type is shown. Tests run in name order.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.BusApplication;
import com.quatevex.util.ImageDirectory;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.TrafficRecorder;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Settings from home's home_setting: the cache size and clearing it, logging out, this month's
 * traffic. The cache test runs first: CacheManager reuses a scan for 60 s in the same JVM.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingJobsTest {
	/**
	 * Set by openSettings so that the logout test can check that the home screen underneath also
	 * finishes.
	 */
	private HomeActivity home;

	/** Logs in, and opens Settings from the home screen as the attendant does. */
	private SettingActivity openSettings() throws Exception {
		AppTestSupport.server();
		// Registers 1000000 blocks in total with 900000 free and available, so external storage is
		// far from full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 900000, 900000);
		home = AppTestSupport.launch(AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
		home.findViewById(R.id.home_setting).performClick();
		return AppTestSupport.launch(AppTestSupport.waitForNextStarted(home, 5000));
	}

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * This name sorts first under NAME_ASCENDING ("cach" before "canc"), which is what makes it
	 * run first; renaming it can reorder the tests.
	 */
	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		AppTestSupport.server();
		File cached = new File(ImageDirectory.getImageDirPath(), "cached.jpg");
		// 1572864 bytes is 1.5 × 1048576, which the version_info view shows as 1.50 M.
		Files.write(cached.toPath(), new byte[1572864]);
		SettingActivity settings = openSettings();
		assertTrue(AppTestSupport.waitFor(() -> "1.50 M".equals(text(settings, R.id.version_info)), 5000));

		settings.findViewById(R.id.trace_data_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.about_message), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		// The right button confirms the clearing: the label falls to 0.00 M and the file is
		// deleted.
		dialog.findViewById(R.id.right_button).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(AppTestSupport.waitFor(() -> "0.00 M".equals(text(settings, R.id.version_info)), 5000));
		assertFalse(cached.exists());
	}

	@Test
	public void cancelInEachDialogChangesNothing() throws Exception {
		SettingActivity settings = openSettings();
		// Counts are taken as baselines before acting, so the checks are relative to whatever the
		// stub had already counted.
		int logouts = AppTestSupport.server().requestCount("6003");
		File cached = new File(ImageDirectory.getImageDirPath(), "kept.jpg");
		// The file is written after the screen has measured the cache, and the saved label is
		// compared later. A cancelled clear must therefore neither delete the file nor change the
		// label.
		Files.write(cached.toPath(), new byte[1024]);
		String size = text(settings, R.id.version_info);

		settings.findViewById(R.id.trace_data_layout).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.left_button).performClick();
		assertFalse(dialog.isShowing());
		settings.findViewById(R.id.logout_button).performClick();
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(settings.getString(R.string.logout_confirm_msg), ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.left_button).performClick();
		assertFalse(dialog.isShowing());

		// A never-true condition makes waitFor a 1 s pause, giving any work a cancelled dialog
		// might have started time to show before the checks.
		AppTestSupport.waitFor(() -> false, 1000);
		assertTrue(cached.exists());
		assertEquals(size, text(settings, R.id.version_info));
		assertEquals(logouts, AppTestSupport.server().requestCount("6003"));
		assertFalse(settings.isFinishing());
		assertNull(shadowOf(settings).getNextStartedActivity());
		// Ssession still holding "session" shows that the cancelled logout kept the stored login.
		assertEquals("session", new PrefsHelper(settings).getString("Ssession"));
	}

	@Test
	public void logOutEndsTheSessionAndTheNextStartLandsOnLogin() throws Exception {
		SettingActivity settings = openSettings();
		BackendServer server = AppTestSupport.server();
		// The session id is read before logging out so that the test can watch the stub drop
		// exactly that id.
		String session = BusApplication.getInstance().getSessionId();
		int logouts = server.requestCount("6003");
		assertTrue(server.hasSession(session));

		settings.findViewById(R.id.logout_button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		Intent next = AppTestSupport.waitForNextStarted(settings, 5000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(AppTestSupport.waitFor(() -> !server.hasSession(session), 5000));
		assertEquals(logouts + 1, server.requestCount("6003"));
		// Both the settings screen and the home screen beneath it must finish after the logout.
		assertTrue(AppTestSupport.waitFor(() -> home.isFinishing() && settings.isFinishing(), 5000));
		PrefsHelper prefs = new PrefsHelper(settings);
		// The stored session and the cached school and family lists are all cleared to empty
		// strings.
		assertEquals("", prefs.getString("Ssession"));
		assertEquals("", prefs.getString("school_list"));
		assertEquals("", prefs.getString("family_list"));

		// A fresh launcher start, with the session gone, goes to login rather than home.
		WelcomeActivity restart = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		next = AppTestSupport.waitForNextStarted(restart, 10000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void trafficOfTheMonthShown() throws Exception {
		AppTestSupport.server();
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network active at each recordTraffic call decides where the bytes count. First comes
		// 2621440 bytes (2.5 × 1048576) on mobile, then 1610612736 bytes (1.5 × 1073741824) on
		// Wi-Fi.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		TrafficRecorder.getInstance().recordTraffic(2621440);
		// the app's own requests from here on go over Wi-Fi, a few KB beside this
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		TrafficRecorder.getInstance().recordTraffic(1610612736L);

		SettingActivity settings = openSettings();
		// 1.5 GB is 1536 M, and adding 2.5 M gives 1538.5 M. The few KB of the app's own Wi-Fi
		// requests can move the next digit, so the pattern accepts any digit there, and the
		// message shows the actual text on failure.
		assertTrue(text(settings, R.id.use_flow_view), text(settings, R.id.use_flow_view).matches("1538\\.5\\d M"));
		settings.findViewById(R.id.use_state_layout).performClick();
		UseFlowActivity flow = AppTestSupport.launch(AppTestSupport.waitForNextStarted(settings, 5000));
		// 1538.5 M / 1024 ≈ 1.502, so the total rounds to 1.50 GB. bus_refresh_flow holds the
		// Wi-Fi bytes, also 1.50 GB, and telecom_refresh_flow shows the mobile 2.5 MiB as 2.50 MB.
		assertEquals("1.50", text(flow, R.id.total_refresh_flow));
		assertEquals("GB", text(flow, R.id.total_refresh_flow_unit));
		assertEquals("本月已用：1.50GB", text(flow, R.id.use_rate));
		assertEquals("1.50", text(flow, R.id.bus_refresh_flow));
		assertEquals("GB", text(flow, R.id.bus_refresh_flow_unit));
		assertEquals("2.50", text(flow, R.id.telecom_refresh_flow));
		assertEquals("MB", text(flow, R.id.telecom_refresh_flow_unit));
		flow.findViewById(R.id.button_finish).performClick();
		assertTrue(flow.isFinishing());
	}
}
