package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.bussystem.event.EventListener;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;
import com.quatevex.stub.BackendServer;
import com.quatevex.takecard.PictureUploader;
import com.quatevex.takecard.RecordUploadManager;
import com.quatevex.takecard.PictureUploadManager;
import com.quatevex.util.BusApplication;
import com.quatevex.util.PrefsHelper;
import com.quatevex.util.TrafficRecord;
import com.quatevex.util.TrafficRecorder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The upload jobs from the home screen as the login opens it, against the stub backend and its
 * upload host: a card read (scanner keys plus a camera frame) makes a record and a photo, which
 * go up on the networks the attendant allows; the cleanup of photos and old records.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadJobsTest {
	static final int WIFI = ConnectivityManager.TYPE_WIFI;
	static final int MOBILE = ConnectivityManager.TYPE_MOBILE;
	private static final int MB = 256; // 4 KB blocks of the StatFs shadow

	private ActivityController<HomeActivity> home;
	private BackendServer server;
	private final List<Event> events = new ArrayList<Event>();
	private final EventListener listener = events::add;

	@After
	public void closeHome() throws Exception {
		EventBus.unregister(listener);
		AppTestSupport.server().setRejectTokens(false);
		if (home != null) {
			home.pause().stop().destroy();
		}
	}

	@Test
	public void recordAndPhotoGoUpOnWifi() throws Exception {
		HomeActivity screen = startHome(WIFI);
		int signs = server.signRecords().size();
		EventBus.register(listener);
		byte[] photo = Files.readAllBytes(new File(read(screen, "1001000101")).toPath());
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(state("1001000101")), 20000));

		Map<String, Object> record = server.signRecords().get(signs);
		String key = BackendServer.etag(photo);
		assertEquals("1001000101|f0101|s01|101|粤A10001|0", record.get("cardno") + "|" + record.get("familyid") + "|"
				+ record.get("schoolid") + "|" + record.get("busid") + "|" + record.get("busno") + "|" + record.get("type"));
		assertTrue((String) record.get("image"), ((String) record.get("image")).endsWith("/" + key));
		assertTrue(server.uploadedKeys().contains(key));
		assertArrayEquals(photo, server.storedFile(key));
		assertTrue(AppTestSupport.waitFor(() -> codes().containsAll(Arrays.asList(101, 102, 103)), 5000));
		Bundle progress = (Bundle) events.get(codes().lastIndexOf(103)).getData();
		assertEquals("1001000101", ((SignRecord) progress.getSerializable("record")).getCardno());
		assertEquals(1.0, progress.getDouble("percent"), 0.001);
		// the home counter of records not uploaded goes away
		assertEquals(View.GONE, screen.findViewById(R.id.bus_counter).getVisibility());
	}

	@Test
	public void anExpiredLoginIsRenewedByAPullAndTheRecordsGoUpNextPass() throws Exception {
		HomeActivity screen = startHome(MOBILE);
		String session = BusApplication.getInstance().getSessionId();
		int pulls = server.requestCount("6013");
		server.expireSession(session);
		read(screen, "1001000101");
		// 6010 is answered 104: home pulls the school data again, which logs in anew
		assertTrue(AppTestSupport.waitFor(() -> server.requestCount("6013") > pulls
				&& server.hasSession(BusApplication.getInstance().getSessionId()), 15000));
		assertTrue(state("1001000101").startsWith("0|"));
		RecordUploadManager.getInstance().refresh();
		assertTrue(AppTestSupport.waitFor(() -> state("1001000101").startsWith("1|"), 15000));
	}

	@Test
	public void withoutNetworkRecordsWaitAndLaterGoUpPerSchool() throws Exception {
		HomeActivity screen = startHome(WIFI);
		int signs = server.requestCount("6010");
		int stored = server.signRecords().size();
		int uploads = server.uploadedKeys().size();
		network(null);
		read(screen, "1001000101");
		Dialog prompt = waitForDialog("网络未连接");
		read(screen, "1002000201");
		assertEquals("0|-2", state("1001000101"));
		assertEquals("0|-2", state("1002000201"));
		assertEquals(signs, server.requestCount("6010"));
		assertEquals(uploads, server.uploadedKeys().size());
		// "do not remind" is stored for the record uploader
		((CheckBox) prompt.findViewById(R.id.cbRemind)).performClick();
		assertFalse(new PrefsHelper(screen).getBooleanOrDefault("upload_not_network_remind", true));

		// back on a network, the next pass sends one 6010 per school, each with that school's bus
		network(MOBILE);
		RecordUploadManager.getInstance().refresh();
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(state("1001000101")) && "1|-2".equals(state("1002000201")), 15000));
		assertEquals(signs + 2, server.requestCount("6010"));
		List<String> sent = new ArrayList<String>();
		for (Map<String, Object> record : server.signRecords().subList(stored, stored + 2)) {
			sent.add(record.get("cardno") + " " + record.get("schoolid") + " " + record.get("busid"));
		}
		assertTrue(sent.toString(), sent.containsAll(Arrays.asList("1001000101 s01 101", "1002000201 s02 201")));
	}

	@Test
	public void aMissingPhotoIsMarkedLost() throws Exception {
		HomeActivity screen = startHome(MOBILE);
		int uploads = server.uploadedKeys().size();
		String path = read(screen, "1001000101");
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(state("1001000101")), 15000));
		assertTrue(new File(path).delete());
		EventBus.register(listener);
		network(WIFI);
		PictureUploadManager.getInstance().start();
		assertTrue(AppTestSupport.waitFor(() -> "1|-1".equals(state("1001000101")) && codes().contains(104), 15000));
		assertEquals(uploads, server.uploadedKeys().size());
	}

	@Test
	public void aRejectedTokenIsRenewedAtMostFiveTimes() throws Exception {
		HomeActivity screen = startHome(WIFI);
		read(screen, "1001000101");
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(state("1001000101")), 20000));
		// a revoked token: a new one is fetched and the photo goes up with it
		int fetches = server.requestCount("6015");
		int uploads = server.uploadedKeys().size();
		server.revokeTokens();
		read(screen, "1001000102");
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(state("1001000102")), 20000));
		assertEquals(fetches + 1, server.requestCount("6015"));
		// every token refused: five fetches, then the uploader gives up and the photo waits
		server.setRejectTokens(true);
		read(screen, "1002000201");
		assertTrue(AppTestSupport.waitFor(() -> server.requestCount("6015") >= fetches + 6, 20000));
		AppTestSupport.waitFor(() -> false, 3000);
		assertEquals(fetches + 6, server.requestCount("6015"));
		assertEquals(uploads + 1, server.uploadedKeys().size());
		assertEquals("1|-2", state("1002000201"));
	}

	@Test
	public void cleanupDeletesUploadedPhotosAndTheOldestWhenShortAndOldRecords() throws Exception {
		server = AppTestSupport.server();
		Intent intent = login(WIFI);
		SignRecord old = new SignRecord();
		old.setCardno("1001000102");
		old.setSigntime(System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
		old.setBusno("粤A10001");
		DatabaseHelper.getInstance().getSignRecordDao().insert(old);
		home = Robolectric.buildActivity(HomeActivity.class, intent).setup();
		HomeActivity screen = home.get();
		// the old record is purged when home loads today's list
		assertTrue(AppTestSupport.waitFor(() -> state("1001000102") == null, 10000));

		File uploaded = new File(read(screen, "1001000101"));
		assertTrue(AppTestSupport.waitFor(() -> "1|1".equals(state("1001000101")), 20000));
		network(MOBILE);
		File waiting = new File(read(screen, "1002000201"));
		assertTrue(AppTestSupport.waitFor(() -> "1|-2".equals(state("1002000201")), 15000));
		// each pass deletes uploaded photos and keeps waiting ones
		PictureUploader.getInstance().signal();
		assertTrue(AppTestSupport.waitFor(() -> !uploaded.exists(), 10000));
		assertTrue(waiting.exists());
		assertEquals(Arrays.asList(waiting.getPath()), pictures());
		// short of space it deletes the oldest photos, uploaded or not
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * MB, 20 * MB, 20 * MB);
		PictureUploader.getInstance().signal();
		assertTrue(AppTestSupport.waitFor(() -> !waiting.exists() && pictures().isEmpty(), 10000));
		// over 15000 photos it deletes the 1000 oldest
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * MB, 900 * MB, 900 * MB);
		synchronized (DatabaseHelper.getInstance().getLock()) {
			SQLiteDatabase db = DatabaseHelper.getInstance().getWritableDatabase();
			db.beginTransaction();
			for (int i = 1; i <= 15001; i++) {
				DatabaseHelper.getInstance().getPictureDao().insert("/gone/" + i + ".jpg", i, "0");
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		PictureUploader.getInstance().signal();
		assertTrue(AppTestSupport.waitFor(() -> DatabaseHelper.getInstance().getPictureDao().count() == 14001, 10000));
		assertFalse(pictures().contains("/gone/1000.jpg"));
		assertTrue(pictures().contains("/gone/1001.jpg"));
	}

	// ---- helpers, also used by the other upload and GPS tests ----

	private HomeActivity startHome(Integer networkType) throws Exception {
		server = AppTestSupport.server();
		home = Robolectric.buildActivity(HomeActivity.class, login(networkType)).setup();
		return home.get();
	}

	/**
	 * Logs in with ample free space, on a network of this type (null for none) from then on, and
	 * returns the intent of the home screen.
	 */
	static Intent login(Integer networkType) throws Exception {
		AppTestSupport.server();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000 * MB, 900 * MB, 900 * MB);
		network(WIFI);
		Intent intent = AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
		network(networkType);
		return intent;
	}

	/** Sets the active network: Wi-Fi, mobile data, or none (null). */
	static void network(Integer type) {
		ConnectivityManager cm = (ConnectivityManager) BusApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * A card read as the attendant makes it: the scanner types the digits and Enter, then the camera
	 * delivers a frame. Returns the photo's path once the photo is written.
	 */
	static String read(HomeActivity home, String card) {
		int before = home.cardList.size();
		for (char c : (card + "\n").toCharArray()) {
			int code = c == '\n' ? KeyEvent.KEYCODE_ENTER : KeyEvent.KEYCODE_0 + (c - '0');
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		}
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() > before, 10000));
		Camera.Size size = home.camera.getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) card.hashCode());
		// the frame is taken once the record has set the preview callback; then the photo is stored
		assertTrue(AppTestSupport.waitFor(() -> {
			shadowOf(home.camera).invokePreviewCallback(frame);
			return state(card) != null && !state(card).endsWith("|0");
		}, 10000));
		return home.cardList.get(0).getPicpath();
	}

	/** The stored record of a card as "uploadrecord|uploadpic", or null. */
	static String state(String card) {
		List<String> rows = query("select uploadrecord || '|' || uploadpic from signrecord where cardno=?", card);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static List<String> pictures() {
		return query("select picpath from picture order by signtime");
	}

	private static List<String> query(String sql, String... args) {
		List<String> rows = new ArrayList<String>();
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(sql, args)) {
				while (c.moveToNext()) {
					rows.add(c.getString(0));
				}
			}
		}
		return rows;
	}

	private List<Integer> codes() {
		List<Integer> codes = new ArrayList<Integer>();
		for (Event e : events) {
			codes.add(e.getCode());
		}
		return codes;
	}

	static TrafficRecord traffic() {
		Calendar now = Calendar.getInstance();
		TrafficRecord record = TrafficRecorder.getInstance().getRecord(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
		return record == null ? new TrafficRecord(0, 0, 0, 0) : record;
	}

	/** Waits for a dialog showing this title. */
	static Dialog waitForDialog(String title) {
		assertTrue(title, AppTestSupport.waitFor(() -> showing(title), 10000));
		return ShadowDialog.getLatestDialog();
	}

	static boolean showing(String title) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && AppTestSupport.texts(dialog.getWindow().getDecorView()).contains(title);
	}
}
