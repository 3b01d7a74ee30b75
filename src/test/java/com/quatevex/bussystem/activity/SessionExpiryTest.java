/*
 * Checks that a request made with a session the stub has expired still succeeds. The
 * password-change screen from ModifyPwdActivityTest submits a new password after the server drops
 * the current session id. The test expects the app to get a new session, repeat the request and
 * store the new id in the preferences, where BusApplication reads it back.
 */
package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.BusApplication;
import com.quatevex.util.Crypto;
import com.quatevex.util.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

	@Test
	public void expiredSessionIsRenewedAndTheRequestAnswered() throws Exception {
		BackendServer server = AppTestSupport.server();
		ModifyPwdActivity screen = ModifyPwdActivityTest.modifyScreen(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
		String expired = BusApplication.getInstance().getSessionId();
		server.expireSession(expired);

		ModifyPwdActivityTest.submit(screen, AppTestSupport.PASSWORD, "654321", "654321");
		assertTrue(AppTestSupport.waitFor(screen::isFinishing, 15000));
		assertEquals(Crypto.encrypt("654321"), server.password(AppTestSupport.ACCOUNT));
		// Two 6004 requests are expected: the one refused with the expired session and the repeat
		// after renewal.
		assertEquals(2, server.requestCount("6004"));

		String renewed = new PrefsHelper(screen).getString("Ssession_id");
		// The renewed id must differ from the expired one and must be live on the stub.
		assertNotEquals(expired, renewed);
		assertTrue(server.hasSession(renewed));
		// as after a restart, the session is read back from the preferences
		BusApplication.getInstance().setSessionId(null);
		assertEquals(renewed, BusApplication.getInstance().getSessionId());
	}
}
