package com.quatevex.bussystem;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.quatevex.bussystem.activity.LoginActivity;
import com.quatevex.bussystem.activity.WelcomeActivity;
import com.quatevex.stub.BackendServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Helpers for the tests: one stub backend per test JVM (the app copies the server URL into static
 * fields once), the setting file that points the app at it, and waiting while the main looper runs.
 */
public final class AppTestSupport {
	private static BackendServer server;

	private AppTestSupport() {
	}

	/** Starts the stub backend once and writes bus_serverurl_config.txt into external storage. */
	public static BackendServer server() throws Exception {
		if (server == null) {
			server = BackendServer.start(0);
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File config = new File(Environment.getExternalStorageDirectory(), "bus_serverurl_config.txt");
		config.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(config)) {
			out.write(server.configJson().getBytes(StandardCharsets.UTF_8));
		}
		return server;
	}

	/**
	 * Runs the main looper (and its clock) until the condition holds, or until both the real time
	 * and the looper's clock have passed millis, whatever the speed of the machine.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		for (long idled = 0; System.currentTimeMillis() < end || idled < millis; idled += 100) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return condition.getAsBoolean();
	}

	/** Waits for the activity to start another one and returns that intent, or null. */
	public static Intent waitForNextStarted(Activity activity, long millis) {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null, millis);
		return next[0];
	}

	/** Launches the screen an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, intent);
		return controller.setup().get();
	}

	/** A seeded attendant of the stub backend (stubs/server/.../seed.json). */
	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "123456";

	/**
	 * Starts the app at its launcher and logs in through the login screen as a user does; returns
	 * the intent of the screen the login opens (the home screen), or null.
	 */
	public static Intent startAndLogin(String account, String password) throws Exception {
		server();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		LoginActivity login = launch(waitForNextStarted(welcome, 10000));
		((EditText) login.findViewById(R.id.name)).setText(account);
		((EditText) login.findViewById(R.id.password)).setText(password);
		login.findViewById(R.id.submit).performClick();
		return waitForNextStarted(login, 15000);
	}

	/** All visible texts of a view tree, for the start example and assertions. */
	public static String texts(View view) {
		StringBuilder out = new StringBuilder();
		collect(view, out);
		return out.toString();
	}

	private static void collect(View view, StringBuilder out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.append(text).append('\n');
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
