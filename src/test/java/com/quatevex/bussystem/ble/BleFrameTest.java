/*
 * Tests how BleUtil's GATT callback turns notifications into cards, and how a connection is closed
 * on stop. The first test sets BleUtil's listener, gattKey and connected directly, feeds
 * characteristic values through gattCallback and collects what onCardRead receives. Of the seven
 * frames, only two give cards. The second test goes through start, a fake LE scan result and stop,
 * and checks that a connection which never answers is closed.
 */
package com.quatevex.bussystem.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.quatevex.bussystem.AppTestSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * The reader's notifications as BleGattCallback parses them: v[2] is the frame length, v[3] 0x02
 * a card (4 bytes little-endian at offset 5), 0xA2 a status word; and the reader's connection.
 */
@RunWith(RobolectricTestRunner.class)
public class BleFrameTest {

	@Test
	public void onlyCardFramesOfTheCurrentReaderGiveCards() {
		BleUtil ble = new BleUtil();
		List<Long> cards = new ArrayList<Long>();
		ble.listener = new BleListener() {
			public void onConnecting() {
			}

			public void onCardRead(long cardNo) {
				cards.add(cardNo);
			}

			public void onConnected() {
			}

			public void onDisconnected() {
			}
		};
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:11:22:33:44:55"));
		BluetoothGatt other = ShadowBluetoothGatt.newInstance(adapter.getRemoteDevice("00:11:22:33:44:66"));
		// Frames are matched by the gatt's toString, so notifications from the separate other
		// object are not taken as the reader's.
		ble.gattKey = gatt.toString();
		ble.connected = true;

		// The length byte 9 equals the frame's own 9 bytes.
		notify(ble, gatt, 0xC5, 0xC5, 9, 0x02, 0, 0xA5, 0x0C, 0xAA, 0x3B); // card 1001000101
		// Read little-endian, the bytes 67 45 23 F1 give 0xF1234567, expected as the long
		// 4045620583: the number must stay unsigned instead of turning negative as an int would.
		notify(ble, gatt, 0xC5, 0xC5, 9, 0x02, 0, 0x67, 0x45, 0x23, 0xF1); // card 0xF1234567, top bit set
		notify(ble, gatt, 0xC5, 0xC5, 9, 0xA2, 0, 0xA5, 0x0C, 0xAA, 0x3B); // status word
		// Here 8 disagrees with the 9 bytes sent, so the frame is dropped.
		notify(ble, gatt, 0xC5, 0xC5, 8, 0x02, 0, 0xA5, 0x0C, 0xAA, 0x3B); // length byte does not match
		// The 7 bytes match the length byte, but the card number needs bytes 5 to 8.
		notify(ble, gatt, 0xC5, 0xC5, 7, 0x02, 0, 0xA5, 0x0C); // too short for a card number
		notify(ble, gatt, 0xC5, 0xC5, 9, 0x02, 0, 0, 0, 0, 0); // card 0
		notify(ble, other, 0xC5, 0xC5, 9, 0x02, 0, 0xA5, 0x0C, 0xAA, 0x3B); // another reader's connection
		assertEquals(Arrays.asList(1001000101L, 0xF1234567L), cards);
		// another connection going down leaves the reader's connection up
		ble.gattCallback.onConnectionStateChange(other, 0, BluetoothProfile.STATE_DISCONNECTED);
		assertTrue(ble.connected);
	}

	@Test
	public void aReaderThatNeverConnectsIsLetGoAtStop() {
		BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		BluetoothDevice reader = adapter.getRemoteDevice("00:11:22:33:44:77");
		shadowOf(reader).setName("BT-TH-0002");
		BleUtil ble = new BleUtil();
		assertTrue(ble.start(RuntimeEnvironment.getApplication(), null));
		assertTrue(AppTestSupport.waitFor(() -> !shadowOf(adapter).getLeScanCallbacks().isEmpty(), 10000));
		// Reporting the named reader on the single scan callback makes BleUtil open a GATT
		// connection to it.
		shadowOf(adapter).getSingleLeScanCallback().onLeScan(reader, -40, new byte[0]);
		// the reader takes the connect but never answers it
		assertTrue(AppTestSupport.waitFor(() -> !shadowOf(reader).getBluetoothGatts().isEmpty(), 10000));
		BluetoothGatt gatt = shadowOf(reader).getBluetoothGatts().get(0);
		// No connection-state callback ever comes. The close is awaited for up to 15 s because it
		// may happen after stop returns.
		ble.stop();
		assertTrue(AppTestSupport.waitFor(() -> shadowOf(gatt).isClosed(), 15000));
	}

	private static void notify(BleUtil ble, BluetoothGatt gatt, int... bytes) {
		// Each int is cast to a byte, so values above 0x7F such as 0xC5 wrap to negative bytes, as
		// radio data would arrive.
		byte[] value = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			value[i] = (byte) bytes[i];
		}
		// The fff1 characteristic with the notify property is built for the call; the value is
		// passed both on it and as the three-argument callback's parameter.
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
				UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		characteristic.setValue(value);
		ble.gattCallback.onCharacteristicChanged(gatt, characteristic, value);
	}
}
