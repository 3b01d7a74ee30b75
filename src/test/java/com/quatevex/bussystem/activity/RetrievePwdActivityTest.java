/*
 * Drives the password-retrieval screen under Robolectric against the stub backend. One helper
 * opens the screen the way a user does, from the launcher through the login screen's link. Another
 * types a phone number and returns the SMS code the stub recorded. The tests then walk the
 * screen's two ViewFlipper pages: one resets the password and checks that the relaunched login
 * screen reaches home with it, the other covers a wrong code, mismatched passwords and the back
 * and finish paths.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.Crypto;
import com.quatevex.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RetrievePwdActivityTest {

	/** The retrieve screen as the login screen's link opens it, after the launcher. */
	private static RetrievePwdActivity retrieveScreen() throws Exception {
		AppTestSupport.server();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Each step waits for the intent the previous screen starts and then launches it: up to 10
		// s for the launcher to hand over to login, then 1 s for the link click to start this
		// screen.
		LoginActivity login = AppTestSupport.launch(AppTestSupport.waitForNextStarted(welcome, 10000));
		login.findViewById(R.id.register_retrieve_pwd).performClick();
		return AppTestSupport.launch(AppTestSupport.waitForNextStarted(login, 1000));
	}

	/** Types the phone, asks for the code and waits until the button counts down; returns the code sent. */
	private static String sendCode(BackendServer server, RetrievePwdActivity screen, String phone) {
		((EditText) screen.findViewById(R.id.phone_number)).setText(phone);
		// The button turning disabled is taken as the sign that the send went through and the
		// countdown began. The code is then read from what the stub recorded for this phone, so no
		// real SMS is involved.
		TextView button = (TextView) screen.findViewById(R.id.verification_button);
		button.performClick();
		assertTrue(AppTestSupport.waitFor(() -> !button.isEnabled(), 10000));
		return server.lastSmsCode(phone);
	}

	private static void type(RetrievePwdActivity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	/**
	 * Returns an empty string rather than null before any toast has been shown, so the polling
	 * lambdas can call equals directly. The text is read from the toast_text view of the toast's
	 * own layout.
	 */
	private static String toastText() {
		if (ShadowToast.getLatestToast() == null) {
			return "";
		}
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	@Test
	public void smsCodeResetsThePasswordAndLoginUsesIt() throws Exception {
		BackendServer server = AppTestSupport.server();
		RetrievePwdActivity screen = retrieveScreen();
		String code = sendCode(server, screen, AppTestSupport.ACCOUNT);
		TextView button = (TextView) screen.findViewById(R.id.verification_button);
		// Right after sending, the label carries the countdown in brackets, starting at 60. Idling
		// the main looper for 61 s runs every tick past zero, so the plain label and the enabled
		// state come back.
		assertEquals(screen.getString(R.string.verification_code) + "(60)", button.getText().toString());
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		assertEquals(screen.getString(R.string.verification_code), button.getText().toString());
		assertTrue(button.isEnabled());

		type(screen, R.id.verify_code, code);
		screen.findViewById(R.id.button_confirm).performClick();
		ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.view_flipper);
		// A correct code flips to child 1, the password page. The same button_confirm id is
		// clicked on both pages: on page 0 it checks the code, on page 1 it submits the passwords.
		assertTrue(AppTestSupport.waitFor(() -> flipper.getDisplayedChild() == 1, 10000));
		type(screen, R.id.password, "abc123");
		type(screen, R.id.confirm_password, "abc123");
		screen.findViewById(R.id.button_confirm).performClick();

		Intent login = AppTestSupport.waitForNextStarted(screen, 10000);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// Comparing with Crypto.encrypt shows that the stub holds the new password in that
		// encrypted form.
		assertEquals(Crypto.encrypt("abc123"), server.password(AppTestSupport.ACCOUNT));
		// Nothing is typed into the relaunched login screen, yet it is expected to start home
		// within 15 s and to have saved the encrypted new password under Spassword.
		LoginActivity relogin = AppTestSupport.launch(login);
		Intent home = AppTestSupport.waitForNextStarted(relogin, 15000);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Crypto.encrypt("abc123"), new PrefsHelper(relogin).getString("Spassword"));
	}

	@Test
	public void wrongCodeMismatchedPasswordsAndBack() throws Exception {
		BackendServer server = AppTestSupport.server();
		RetrievePwdActivity screen = retrieveScreen();
		String code = sendCode(server, screen, "13800000002");
		// This baseline is taken right after the code was sent. The final comparison therefore
		// covers the wrong-code, right-code and mismatched-password confirms, none of which may
		// add a 6007 request.
		int sent = server.requestCount("6007");
		ViewFlipper flipper = (ViewFlipper) screen.findViewById(R.id.view_flipper);

		// Typing 111111 when the real code happens to be 000000 makes sure the typed code is
		// always wrong.
		type(screen, R.id.verify_code, "000000".equals(code) ? "111111" : "000000");
		screen.findViewById(R.id.button_confirm).performClick();
		assertTrue(AppTestSupport.waitFor(() -> "验证码错误".equals(toastText()), 10000));
		assertEquals(0, flipper.getDisplayedChild());

		type(screen, R.id.verify_code, code);
		screen.findViewById(R.id.button_confirm).performClick();
		assertTrue(AppTestSupport.waitFor(() -> flipper.getDisplayedChild() == 1, 10000));
		type(screen, R.id.password, "abc123");
		type(screen, R.id.confirm_password, "abc124");
		screen.findViewById(R.id.button_confirm).performClick();
		// The mismatch toast is asserted without waiting, so it must appear on the click itself.
		assertEquals(screen.getString(R.string.password_not_same), toastText());
		// A condition that is never true turns waitFor into a plain 500 ms pause, which gives a
		// stray request time to reach the stub before the count is compared.
		AppTestSupport.waitFor(() -> false, 500);
		assertEquals(sent, server.requestCount("6007"));

		// back: page two returns to page one, page one asks before leaving
		screen.onBackPressed();
		assertEquals(0, flipper.getDisplayedChild());
		screen.onBackPressed();
		// On page one, back shows a confirm dialog instead of finishing. Its left button dismisses
		// it and keeps the screen open, while the dialog from button_finish finishes the screen
		// through its right button.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.left_button).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(screen.isFinishing());
		screen.findViewById(R.id.button_finish).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.right_button).performClick();
		assertTrue(screen.isFinishing());
	}
}
