package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.PrefsHelper;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The upload mode, chosen from Settings on mobile data: photos wait in "Wi-Fi only" and go up in
 * "any network", where home says once that mobile data is used. Alone in its class: the photo
 * uploader keeps the preferences of the first start of the process.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadModeTest {
	private ActivityController<HomeActivity> home;

	@After
	public void closeHome() {
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	@Test
	public void modeSetFromSettingsDecidesWhetherPhotosUseMobileData() throws Exception {
		BackendServer server = AppTestSupport.server();
		home = Robolectric.buildActivity(HomeActivity.class, UploadJobsTest.login(UploadJobsTest.MOBILE)).setup();
		HomeActivity screen = home.get();
		int uploads = server.uploadedKeys().size();
		long photo = new File(UploadJobsTest.read(screen, "1001000101")).length();
		// Wi-Fi only (the default): the record goes up, the photo waits, nothing is said
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(UploadJobsTest.state("1001000101")), 15000));
		AppTestSupport.waitFor(() -> false, 1000);
		assertEquals(uploads, server.uploadedKeys().size());
		assertFalse(UploadJobsTest.showing("正在使用移动网络"));

		screen.findViewById(R.id.home_setting).performClick();
		Activity settings = AppTestSupport.launch(AppTestSupport.waitForNextStarted(screen, 5000));
		settings.findViewById(R.id.use_help_layout).performClick();
		UploadModeSetActivity mode = AppTestSupport.launch(AppTestSupport.waitForNextStarted(settings, 5000));
		assertEquals(View.VISIBLE, mode.findViewById(R.id.always_wifi_selected).getVisibility());
		assertEquals(View.GONE, mode.findViewById(R.id.any_network_selected).getVisibility());

		// any network: the waiting photo goes up over mobile data and counts as mobile traffic
		long wifi = UploadJobsTest.traffic().wifiSize;
		long mobile = UploadJobsTest.traffic().notWifiSize;
		mode.findViewById(R.id.any_network_layout).performClick();
		assertEquals(1, new PrefsHelper(mode).getInt("upload_network_mode"));
		assertEquals(View.GONE, mode.findViewById(R.id.always_wifi_selected).getVisibility());
		assertEquals(View.VISIBLE, mode.findViewById(R.id.any_network_selected).getVisibility());
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(UploadJobsTest.state("1001000101")), 20000));
		assertEquals(uploads + 1, server.uploadedKeys().size());
		assertTrue(UploadJobsTest.traffic().notWifiSize >= mobile + photo);
		assertEquals(wifi, UploadJobsTest.traffic().wifiSize);
		// home says so; its "do not remind" is stored for the photo uploader
		Dialog prompt = UploadJobsTest.waitForDialog("正在使用移动网络");
		((CheckBox) prompt.findViewById(R.id.cbRemind)).performClick();
		assertFalse(new PrefsHelper(mode).getBooleanOrDefault("upload_not_wifi_remind", true));

		// back to Wi-Fi only: the next photo waits again
		mode.findViewById(R.id.always_wifi_layout).performClick();
		assertEquals(0, new PrefsHelper(mode).getInt("upload_network_mode"));
		assertEquals(View.VISIBLE, mode.findViewById(R.id.always_wifi_selected).getVisibility());
		UploadJobsTest.read(screen, "1002000201");
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(UploadJobsTest.state("1002000201")), 15000));
		AppTestSupport.waitFor(() -> false, 1000);
		assertEquals(uploads + 1, server.uploadedKeys().size());
	}
}
