/*
 * Logs in through the launcher, opens the change-password screen and submits its three fields. A
 * successful change closes the screen and the server then holds the encrypted new password. The
 * local rules are checked in turn: an empty old password, a new one of five digits, a repeat that
 * differs and a new password equal to the old one. None of them sends a request; only a wrong old
 * password reaches the server, and its refusal leaves the stored password as it was.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.Crypto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

	/** Logs in from the launcher, then opens the screen by its Intent. */
	static ModifyPwdActivity modifyScreen(String account, String password) throws Exception {
		// The screen is launched by its own intent once the login has returned the home intent.
		assertNotNull(AppTestSupport.startAndLogin(account, password));
		return AppTestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), ModifyPwdActivity.class));
	}

	/**
	 * Fills all three fields and taps the action button, where every check runs.
	 */
	static void submit(ModifyPwdActivity screen, String old, String now, String repeat) {
		((EditText) screen.findViewById(R.id.old_password)).setText(old);
		((EditText) screen.findViewById(R.id.new_password)).setText(now);
		((EditText) screen.findViewById(R.id.renew_password)).setText(repeat);
		screen.findViewById(R.id.action_button).performClick();
	}

	/**
	 * Returns "" before any toast so waitFor conditions can compare without a null check.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void changePasswordClosesTheScreen() throws Exception {
		BackendServer server = AppTestSupport.server();
		ModifyPwdActivity screen = modifyScreen(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
		submit(screen, AppTestSupport.PASSWORD, "654321", "654321");
		assertTrue(AppTestSupport.waitFor(screen::isFinishing, 10000));
		assertEquals("成功", toastText());
		// The server keeps the new password in the form Crypto.encrypt gives it.
		assertEquals(Crypto.encrypt("654321"), server.password(AppTestSupport.ACCOUNT));
	}

	@Test
	public void inputRulesAndWrongOldPassword() throws Exception {
		BackendServer server = AppTestSupport.server();
		ModifyPwdActivity screen = modifyScreen("13800000002", "888888");
		int sent = server.requestCount("6004");
		submit(screen, "", "654321", "654321");
		assertEquals(screen.getString(R.string.forgotten_password_oldpassword_empty), toastText());
		assertNotNull(screen.findViewById(R.id.old_password).getAnimation());
		// A five-digit new password is refused with the login screen's password error message.
		submit(screen, "888888", "65432", "65432");
		assertEquals(screen.getString(R.string.login_warning_password_error), toastText());
		submit(screen, "888888", "654321", "654320");
		assertEquals(screen.getString(R.string.forgotten_password_newpassword_not_equals_repeatpassword), toastText());
		submit(screen, "888888", "888888", "888888");
		assertEquals(screen.getString(R.string.forgotten_password_oldandnew_password_same), toastText());
		// After the four local refusals the pause lets any request show; the 6004 count must be
		// unchanged.
		AppTestSupport.waitFor(() -> false, 500);
		assertEquals(sent, server.requestCount("6004"));

		// An old password that passes the local checks but is wrong is refused by the server; the
		// screen stays open.
		submit(screen, "000000", "654321", "654321");
		assertTrue(AppTestSupport.waitFor(() -> "原密码错误".equals(toastText()), 10000));
		assertFalse(screen.isFinishing());
		assertEquals(Crypto.encrypt("888888"), server.password("13800000002"));
	}
}
