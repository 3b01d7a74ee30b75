/*
 * Drives the login screen, reached from the welcome screen, against the stub backend server. One
 * test submits through the keyboard's Done action and checks what a successful login leaves
 * behind: the server session, the saved account and password, the school list, the synced
 * families, the account's flags and a prefilled name on the next login screen. The other walks the
 * local checks, which must send nothing, and then a password the server refuses.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/** The login screen as the launcher opens it (the launcher also points the app at the stub server). */
	private static LoginActivity loginScreen() throws Exception {
		AppTestSupport.server();
		// The welcome screen is set up, and the intent it starts within ten seconds is launched as
		// the login screen.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		return AppTestSupport.launch(AppTestSupport.waitForNextStarted(welcome, 10000));
	}

	/**
	 * Returns "" rather than null before any toast, so waitFor conditions can compare the text
	 * directly.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void doneKeyLogsInSavesTheDataAndReachesHome() throws Exception {
		BackendServer server = AppTestSupport.server();
		LoginActivity login = loginScreen();
		EditText name = (EditText) login.findViewById(R.id.name);
		EditText password = (EditText) login.findViewById(R.id.password);
		name.setText("138-0000-0002 7");
		// The name field drops the dashes and spaces and does not keep the twelfth digit, so
		// "138-0000-0002 7" ends as "13800000002".
		assertEquals("13800000002", name.getText().toString());
		password.setText("888 888");
		assertEquals("888888", password.getText().toString());
		// The Done action on the password field submits as the button would.
		password.onEditorAction(EditorInfo.IME_ACTION_DONE);

		Intent home = AppTestSupport.waitForNextStarted(login, 15000);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		PrefsHelper prefs = new PrefsHelper(login);
		assertTrue(server.hasSession(prefs.getString("Ssession_id")));
		assertEquals("13800000002", prefs.getString("Saccount"));
		// The stored password is the form the server keeps, which ModifyPwdActivityTest shows is
		// the encrypted one, not the typed text.
		assertEquals(server.password("13800000002"), prefs.getString("Spassword"));
		assertTrue(prefs.getString("school_list").contains("\"s02\""));
		// Families are stored per school: four for s01, two for s02.
		assertEquals(4, DatabaseHelper.getInstance().getFamilyDao().queryByRoute("s01").size());
		assertEquals(2, DatabaseHelper.getInstance().getFamilyDao().queryByRoute("s02").size());
		// loginstate 2
		assertTrue(prefs.getBooleanOrDefault("13800000002Guide", false));
		assertTrue(prefs.getBooleanOrDefault("13800000002Hint", false));

		// the next login screen offers the stored account
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals("13800000002", ((EditText) again.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void emptyFieldsAndWrongPasswordShowTheirMessages() throws Exception {
		BackendServer server = AppTestSupport.server();
		LoginActivity login = loginScreen();
		TextView error = (TextView) login.findViewById(R.id.error_view);
		View submit = login.findViewById(R.id.submit);
		// Baseline of requests seen under 6002; the local checks below must leave it unchanged.
		int sent = server.requestCount("6002");

		submit.performClick();
		assertEquals(View.VISIBLE, error.getVisibility());
		assertEquals(login.getString(R.string.login_warning_name_empty), error.getText().toString());
		// Each empty field gets its message and an animation on that field.
		assertNotNull(login.findViewById(R.id.name).getAnimation());

		((EditText) login.findViewById(R.id.name)).setText(AppTestSupport.ACCOUNT);
		submit.performClick();
		assertEquals(login.getString(R.string.login_warning_password_empty), error.getText().toString());
		assertNotNull(login.findViewById(R.id.password).getAnimation());
		// The pause gives any stray request time to reach the server before the count is compared.
		AppTestSupport.waitFor(() -> false, 500);
		assertEquals(sent, server.requestCount("6002"));

		((EditText) login.findViewById(R.id.password)).setText("000000");
		submit.performClick();
		// Only the server's reply produces this toast; the error view is hidden, no screen is
		// started and the login screen stays open.
		assertTrue(AppTestSupport.waitFor(() -> "账号或密码错误".equals(toastText()), 10000));
		assertEquals(View.GONE, error.getVisibility());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}
}
