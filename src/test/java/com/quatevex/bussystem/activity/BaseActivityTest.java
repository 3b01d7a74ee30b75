/*
 * Tests how BaseActivity.handleErrorCode reacts to server return codes, each case on a newly
 * set-up ModifyPwdActivity. Codes that end the session clear the stored session, finish the screen
 * and open the login screen. Account codes finish the screen and broadcast the code as errorid
 * without starting any screen. A success shows the reply's message in the app's own toast layout.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.quatevex.api.BaseRecord;
import com.quatevex.bussystem.R;
import com.quatevex.util.PrefsHelper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** BaseActivity.handleErrorCode, on a screen that closes on the finish broadcast. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@Test
	public void endedSessionDropsTheSessionClosesScreensAndOpensLogin() {
		PrefsHelper prefs = new PrefsHelper(null);
		for (String code : new String[] { "100005", "100003", "-30003" }) {
			// The session is stored again before each code, so each pass shows that this code
			// alone cleared it.
			prefs.setString("Ssession", "session");
			ModifyPwdActivity screen = handle(code, reply(code, "请重新登录"));
			assertEquals(code, "", prefs.getString("Ssession"));
			assertTrue(code, screen.isFinishing());
			assertEquals(code, LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void accountCodesCloseScreensWithTheErrorId() {
		for (String code : new String[] { "100007", "100008", "100009", "100010", "100011" }) {
			ModifyPwdActivity screen = handle(code, reply(code, "账号不可用"));
			assertTrue(code, screen.isFinishing());
			// The newest broadcast is taken as the one this code caused, and its errorid extra
			// must equal the code.
			List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
			assertEquals(code, sent.get(sent.size() - 1).getStringExtra("errorid"));
			assertNull(code, shadowOf(screen).getNextStartedActivity());
		}
	}

	@Test
	public void successShowsTheServerMessage() {
		// The code passed is -30000 while the reply carries 10000, so the toast text must come
		// from the reply's message.
		handle("-30000", reply("10000", "修改成功"));
		TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
		assertEquals("修改成功", text.getText().toString());
	}

	private static ModifyPwdActivity handle(String code, BaseRecord data) {
		ModifyPwdActivity screen = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		screen.handleErrorCode(code, data);
		// Lets the work the call posted to the main looper run before the caller makes its
		// assertions.
		ShadowLooper.idleMainLooper();
		return screen;
	}

	private static BaseRecord reply(String code, String message) {
		BaseRecord reply = new BaseRecord();
		reply.setReturnCode(code);
		reply.setMessage(message);
		return reply;
	}
}
