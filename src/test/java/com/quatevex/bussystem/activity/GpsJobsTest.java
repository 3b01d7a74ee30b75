/*
 * Checks the home screen's position reporting against the stub backend. A server GPS interval of
 * 20 must reach the location option as 20000. A fix with a nonzero error code must send nothing. A
 * good fix must be reported once for each of the two buses under the logged-in bus number. The
 * controller is kept in a field, so the After method can tear the screen down even when an
 * assertion fails.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClientOption;
import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.stub.BackendServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Position reports from the home screen: the interval the server gives restarts the location
 * client, and each fix, handed to the listener as the location SDK would, is reported for every
 * bus of the chosen bus number.
 */
@RunWith(RobolectricTestRunner.class)
public class GpsJobsTest {
	private ActivityController<HomeActivity> home;

	@After
	public void closeHome() {
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	@Test
	public void fixIsReportedForEveryBusOfTheNumberAtTheServersInterval() throws Exception {
		BackendServer server = AppTestSupport.server();
		server.setGpsInterval(20);
		home = Robolectric.buildActivity(HomeActivity.class, UploadJobsTest.login(UploadJobsTest.WIFI)).setup();
		HomeActivity screen = home.get();
		// locationOption is private, so it is read by reflection, and the wait polls until the
		// interval from the server has been applied.
		Field option = HomeActivity.class.getDeclaredField("locationOption");
		option.setAccessible(true);
		assertTrue(AppTestSupport.waitFor(() -> {
			try {
				return ((AMapLocationClientOption) option.get(screen)).getInterval() == 20000;
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}, 10000));

		// Reports are counted from the current total, because the stub server lives for the whole
		// JVM and may hold earlier reports.
		int before = server.gpsReports().size();
		AMapLocation failed = new AMapLocation("gps");
		failed.setErrorCode(12);
		screen.onLocationChanged(failed);
		// The condition never holds, so the full 1.5 s passes and a report sent by mistake has
		// time to arrive.
		AppTestSupport.waitFor(() -> false, 1500);
		assertEquals(before, server.gpsReports().size());

		AMapLocation fix = new AMapLocation("gps");
		fix.setLatitude(23.1291);
		fix.setLongitude(113.2644);
		fix.setErrorCode(0);
		screen.onLocationChanged(fix);
		// One fix must produce exactly two new reports, one for each bus.
		assertTrue(AppTestSupport.waitFor(() -> server.gpsReports().size() == before + 2, 10000));
		List<String> reports = new ArrayList<String>();
		for (Map<String, Object> report : server.gpsReports().subList(before, before + 2)) {
			reports.add(report.get("busid") + " " + report.get("latitude") + " " + report.get("longitude"));
		}
		// 粤A10001 is bus 101 of school s01 and bus 201 of school s02
		assertTrue(reports.toString(), reports.contains("101 23.1291 113.2644") && reports.contains("201 23.1291 113.2644"));
	}
}
