/*
 * Covers WelcomeActivity's start-up branches against the stub backend. These are the route to
 * login or home, the upload token fetch, and the version dialog with its download, install intent
 * and forced-update close. Each test builds a fresh WelcomeActivity, then waits for its next
 * started intent or for a new showing dialog. Server counters for a request code are read before
 * start and compared afterwards. offerNoUpdate sets the served version back to "1.0.0" with flag 0
 * after each test.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.PrefsHelper;
import com.ui.base.CircleProgress;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Test
	public void startWithoutSessionGoesToLogin() throws Exception {
		BackendServer server = AppTestSupport.server();
		// The count taken before start must be unchanged afterwards, so welcome itself sends no
		// such request.
		int logins = server.requestCount("6002");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = AppTestSupport.waitForNextStarted(welcome, 10000);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// the upload token is fetched before any login, and no login is tried behind the screen
		PrefsHelper prefs = new PrefsHelper(welcome);
		assertTrue(AppTestSupport.waitFor(() -> !prefs.getString("school_qiniu_token").isEmpty(), 10000));
		// The stored upload address is the server's upload host followed by "/files".
		assertEquals(server.uploadHost() + "/files", prefs.getString("school_qiniu_url"));
		assertEquals(logins, server.requestCount("6002"));
	}

	@Test
	public void startWithStoredSessionAndCachedSchoolsGoesHome() throws Exception {
		BackendServer server = AppTestSupport.server();
		// Logging in first stores the session and the school list that this start is meant to
		// reuse.
		assertNotNull(AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD));
		int schoolPulls = server.requestCount("6013");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = AppTestSupport.waitForNextStarted(welcome, 10000);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		// the cached school list and family flag are used: no new pull, and home refreshes itself
		assertTrue(next.getBooleanExtra("needRefresh", false));
		assertEquals(schoolPulls, server.requestCount("6013"));
	}

	@Test
	public void newerVersionIsOfferedAndOkDownloadsAndInstallsIt() throws Exception {
		BackendServer server = AppTestSupport.server();
		server.setAppVersion("1.0.1", "1.新功能/n2.修复问题", 0);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog dialog = waitForDialog(null);
		assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("2.修复问题"));
		CircleProgress ring = dialog.findViewById(R.id.progress);
		// a larger file from an earlier build's download is replaced whole
		int oldLength = server.storedFile("app.apk").length + 100;
		File old = new File(Environment.getExternalStorageDirectory(), "updateapp/com_sample_app.apk");
		old.getParentFile().mkdirs();
		Files.write(old.toPath(), new byte[oldLength]);
		new PrefsHelper(welcome).setString("ztjs_p_mau_apkinfo", oldLength + "C&5Thu, 01 Jan 1970 00:00:00 GMTC&50");
		dialog.findViewById(R.id.dialog_ok_button).performClick();
		assertEquals(View.VISIBLE, ring.getVisibility());

		Intent install = AppTestSupport.waitForNextStarted(welcome, 20000);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertArrayEquals(server.storedFile("app.apk"), Files.readAllBytes(apk.toPath()));
		// The ring's progress field is private, so reflection reads it; 100 means the ring reached
		// the end.
		Field progress = CircleProgress.class.getDeclaredField("progress");
		progress.setAccessible(true);
		assertEquals(100, progress.getInt(ring));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void cancelGoesOnToLoginButLaterOnAForcedUpdateCloses() throws Exception {
		BackendServer server = AppTestSupport.server();
		// Version "1.1" with flag 0 is an optional update: cancel is shown and leads on to login.
		server.setAppVersion("1.1", "", 0);
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Dialog optional = waitForDialog(null);
		optional.findViewById(R.id.dialog_cancel_button).performClick();
		Intent next = AppTestSupport.waitForNextStarted(welcome, 10000);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

		// Flag 1 makes the update forced: cancel is hidden, and the later button shows only after
		// ok starts the download.
		server.setAppVersion("2.0.0", "", 1);
		welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Passing the earlier dialog keeps it from being taken as the new one.
		Dialog forced = waitForDialog(optional);
		assertEquals(View.GONE, forced.findViewById(R.id.dialog_cancel_button).getVisibility());
		View later = forced.findViewById(R.id.dialog_later_button);
		forced.findViewById(R.id.dialog_ok_button).performClick();
		assertEquals(View.VISIBLE, later.getVisibility());
		later.performClick();
		assertTrue(welcome.isFinishing());
		// The condition is never true, so this is a plain 3 s pause before the started intents are
		// drained.
		AppTestSupport.waitFor(() -> false, 3000);
		// the download may have ended first and offered its install; the login screen never opens
		for (Intent started; (started = shadowOf(welcome).getNextStartedActivity()) != null;) {
			assertNull(started.getComponent());
		}
	}

	@After
	public void offerNoUpdate() throws Exception {
		AppTestSupport.server().setAppVersion("1.0.0", "", 0);
	}

	/**
	 * Waits up to 10 s for a showing dialog other than previous; a null previous accepts any
	 * dialog.
	 */
	private static Dialog waitForDialog(Dialog previous) {
		assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing(), 10000));
		return ShadowDialog.getLatestDialog();
	}
}
