package com.quatevex.bussystem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.quatevex.bussystem.AppTestSupport;
import com.quatevex.bussystem.R;
import com.quatevex.bussystem.event.Event;
import com.quatevex.bussystem.event.EventBus;
import com.quatevex.bussystem.event.EventListener;
import com.quatevex.db.DatabaseHelper;
import com.quatevex.model.SignRecord;
import com.quatevex.stub.BackendServer;
import com.quatevex.util.BusApplication;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The home screen's card jobs, from the home screen as the login opens it, against the stub
 * backend; the scanner is played by key events, the BLE reader and the camera by their shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCardJobsTest {
	private ActivityController<HomeActivity> controller;
	private BackendServer server;

	@After
	public void closeHome() {
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void scannerCardMakesRecord() throws Exception {
		HomeActivity home = startHome();
		List<Event> events = new ArrayList<Event>();
		EventListener listener = events::add;
		EventBus.register(listener);
		try {
			swipe(home, "1001000101");
			assertTrue(AppTestSupport.waitFor(() -> !events.isEmpty() && rows("1001000101").size() == 1, 10000));
		} finally {
			EventBus.unregister(listener);
		}
		SignRecord record = home.cardList.get(0);
		assertEquals(100, events.get(0).getCode());
		assertSame(record, events.get(0).getData());
		// the family as the line's pull stored it
		assertEquals("p0101", record.getFamilyDetails().getParentid());
		// stored with the bus id of the bus on the record's school, and a picture path to come
		assertEquals("f0101|101|" + record.getPicpath() + "|0", rows("1001000101").get(0));
		assertTrue(record.getPicpath().matches(".*/Image/takepic/\\d{5}_\\d{8}_\\d{6}\\.jpg"));
		String row = AppTestSupport.texts(firstRow(home));
		for (String text : new String[] { "王小明", "一年级-1班", "(阳光实验小学)", "王建国(父亲)", "13900000101" }) {
			assertTrue(row, row.contains(text));
		}
	}

	@Test
	public void bleReaderCardMakesRecord() throws Exception {
		Context app = BusApplication.getInstance();
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(reader).setName("BT-TH-0001");
		BluetoothGattCharacteristic notify = readerService();
		// the reader accepts the connection and offers its service
		shadowOf(reader).setGattConnectionInterceptor(gatt -> {
			shadowOf(gatt).addDiscoverableService(notify.getService());
			gatt.connect();
		});
		HomeActivity home = startHome();
		View search = home.findViewById(R.id.bus_start);
		// searching animates; nothing found within the scan shows the stop image
		assertTrue(AppTestSupport.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty()
				&& shows(search, R.drawable.ble_search_1, R.drawable.ble_search_2, R.drawable.ble_search_3), 10000));
		assertTrue(AppTestSupport.waitFor(() -> shows(search, R.drawable.ble_search_stop), 20000));
		// the search button scans again at once (otherwise the reader waits 10 s)
		search.performClick();
		assertTrue(AppTestSupport.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 8000));
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(reader, -40, new byte[0]);
		assertTrue(AppTestSupport.waitFor(() -> shows(search, R.drawable.ble_search_0), 15000));
		BluetoothGatt gatt = shadowOf(reader).getBluetoothGatts().get(0);

		notify(gatt, notify, cardFrame(1001000101L));
		assertTrue(AppTestSupport.waitFor(() -> rows("1001000101").size() == 1, 10000));
		// paused, frames are not reported; resumed, they are again
		controller.pause();
		notify(gatt, notify, cardFrame(1001000102L));
		controller.resume();
		notify(gatt, notify, cardFrame(1002000201L));
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() == 2, 10000));
		assertEquals("陈思远", home.cardList.get(0).getFamilyDetails().getChildname());
		assertEquals(0, rows("1001000102").size());

		// back stops the reader, which lets its device go
		home.onBackPressed();
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(gatt).isClosed(), 10000));
	}

	@Test
	public void photoOfChild() throws Exception {
		HomeActivity home = startHome();
		swipe(home, "1001000101");
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() == 1, 10000));
		String path = home.cardList.get(0).getPicpath();
		// the next preview frame becomes the record's JPEG
		Camera.Size size = home.camera.getParameters().getPreviewSize();
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		for (int i = 0; i < nv21.length; i++) {
			nv21[i] = (byte) (i < size.width * size.height ? i % size.width : 128);
		}
		shadowOf(home.camera).invokePreviewCallback(nv21);
		// written, reported and given its upload key (or already uploaded)
		assertTrue(AppTestSupport.waitFor(() -> !rows("1001000101").get(0).endsWith("|0"), 10000));
		BufferedImage jpeg = ImageIO.read(new File(path));
		assertEquals(size.width, jpeg.getWidth());
		assertEquals(size.height, jpeg.getHeight());

		// the refreshed row opens the local photo; a tap closes it
		assertTrue(AppTestSupport.waitFor(() -> {
			firstRow(home).findViewById(R.id.media_cover).performClick();
			return showing(R.id.photo_img);
		}, 10000));
		Dialog photo = ShadowDialog.getLatestDialog();
		View image = photo.findViewById(R.id.photo_img);
		assertTrue(AppTestSupport.waitFor(() -> image.getVisibility() == View.VISIBLE, 10000));
		tap(image);
		assertFalse(photo.isShowing());

		// the parent's phone opens the dialer
		firstRow(home).findViewById(R.id.sign_profile_link).performClick();
		Intent dial = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13900000101", dial.getDataString());
	}

	@Test
	public void severalMatchesArePicked() throws Exception {
		HomeActivity home = startHome();
		swipe(home, "1001000103");
		assertTrue(AppTestSupport.waitFor(() -> showing(R.id.lvDetails), 10000));
		Dialog picker = ShadowDialog.getLatestDialog();
		ListView list = (ListView) picker.findViewById(R.id.lvDetails);
		assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 2, 5000));
		assertTrue(AppTestSupport.texts(list.getChildAt(0)).contains("张一诺"));
		View second = list.getChildAt(1);
		assertTrue(AppTestSupport.texts(second).contains("张一凡"));
		second.findViewById(R.id.item_ok).performClick();
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() == 1 && rows("1001000103").size() == 1, 10000));
		assertEquals("f0104", home.cardList.get(0).getFamilyid());
		assertTrue(rows("1001000103").get(0).startsWith("f0104|101|"));
		assertFalse(picker.isShowing());
	}

	@Test
	public void unknownCardIsFetched() throws Exception {
		HomeActivity home = startHome();
		int queries = server.requestCount("6008");
		swipe(home, "1001000105");
		// the server is asked for the card on each of the bus's schools and its family is stored
		assertTrue(AppTestSupport.waitFor(() -> !DatabaseHelper.getInstance().getFamilyDao().queryByCardno("1001000105").isEmpty(), 15000));
		assertTrue(server.requestCount("6008") > queries);
		assertEquals(0, home.cardList.size());
		swipe(home, "1001000105");
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() == 1, 10000));
		assertEquals("赵小刚", home.cardList.get(0).getFamilyDetails().getChildname());
	}

	@Test
	public void keyBufferIsClearedOnEnter() throws Exception {
		HomeActivity home = startHome();
		// stray digits before an Enter do not stick to the next card
		key(home, KeyEvent.KEYCODE_1);
		key(home, KeyEvent.KEYCODE_2);
		key(home, KeyEvent.KEYCODE_ENTER);
		key(home, KeyEvent.KEYCODE_ENTER);
		swipe(home, "1001000102");
		assertTrue(AppTestSupport.waitFor(() -> home.cardList.size() == 1, 10000));
		assertEquals("李小红", home.cardList.get(0).getFamilyDetails().getChildname());
	}

	@Test
	public void eventsArePostedWhileScreensComeAndGo() throws Exception {
		// a worker thread posts as a card read does, while screens register and unregister
		List<Throwable> failures = new ArrayList<Throwable>();
		EventListener home = e -> { };
		EventBus.register(home);
		Thread reader = new Thread(() -> {
			try {
				for (int i = 0; i < 200000; i++) {
					EventBus.getInstance().post(new Event(100, null));
				}
			} catch (Throwable e) {
				failures.add(e);
			}
		});
		reader.start();
		while (reader.isAlive()) {
			EventListener screen = e -> { };
			EventBus.register(screen);
			EventBus.unregister(screen);
		}
		EventBus.unregister(home);
		assertEquals(new ArrayList<Throwable>(), failures);
	}

	private HomeActivity startHome() throws Exception {
		server = AppTestSupport.server();
		controller = launchHome();
		return controller.get();
	}

	/** Logs in, with ample free space, a back and a front camera and Bluetooth on, and opens the home screen. */
	static ActivityController<HomeActivity> launchHome() throws Exception {
		AppTestSupport.server();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 1000000, 1000000);
		for (int facing = 0; facing < 2; facing++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = facing;
			ShadowCamera.addCameraInfo(facing, info);
		}
		Context app = BusApplication.getInstance();
		shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
		Intent intent = AppTestSupport.startAndLogin(AppTestSupport.ACCOUNT, AppTestSupport.PASSWORD);
		return Robolectric.buildActivity(HomeActivity.class, intent).setup();
	}

	/** A keyboard-wedge reader types the digits and then Enter. */
	static void swipe(HomeActivity home, String digits) {
		for (char c : digits.toCharArray()) {
			key(home, KeyEvent.KEYCODE_0 + (c - '0'));
		}
		key(home, KeyEvent.KEYCODE_ENTER);
	}

	private static void key(HomeActivity home, int code) {
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
	}

	private static View firstRow(HomeActivity home) {
		AppTestSupport.waitFor(() -> home.listView.getChildCount() > 0, 5000);
		return home.listView.getChildAt(0);
	}

	/** Whether the latest dialog shows and holds this view. */
	private static boolean showing(int view) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() && dialog.findViewById(view) != null;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/** The stored sign records of a card, as "familyid|busid|picpath|uploadpic". */
	private static List<String> rows(String cardno) {
		List<String> rows = new ArrayList<String>();
		synchronized (DatabaseHelper.getInstance().getLock()) {
			try (Cursor c = DatabaseHelper.getInstance().getReadableDatabase().rawQuery(
					"select familyid, busid, picpath, uploadpic from signrecord where cardno=?", new String[] { cardno })) {
				while (c.moveToNext()) {
					rows.add(c.getString(0) + "|" + c.getInt(1) + "|" + c.getString(2) + "|" + c.getInt(3));
				}
			}
		}
		return rows;
	}

	private static boolean shows(View view, int... drawables) {
		android.widget.ImageView image = (android.widget.ImageView) view;
		if (image.getDrawable() == null) {
			return false;
		}
		int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
		for (int drawable : drawables) {
			if (drawable == shown) {
				return true;
			}
		}
		return false;
	}

	/** The reader's service: notifications on 0000fff1, commands written to 0000ffd1. */
	private static BluetoothGattCharacteristic readerService() {
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb"),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
		service.addCharacteristic(notify);
		service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffd1-0000-1000-8000-00805f9b34fb"),
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		return notify;
	}

	/** A card frame: its length at [2], 0x02 at [3], the card number little-endian at [5..8]. */
	private static byte[] cardFrame(long card) {
		byte[] frame = { (byte) 0xC5, (byte) 0xC5, 9, 0x02, 0, 0, 0, 0, 0 };
		for (int i = 0; i < 4; i++) {
			frame[5 + i] = (byte) (card >> (8 * i));
		}
		return frame;
	}

	/** A notification as BluetoothGatt hands it to the app's callback. */
	private static void notify(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
		characteristic.setValue(value);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, value);
	}
}
