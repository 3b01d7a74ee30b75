/*
 * Handles GATT events for BleUtil and feeds the connect thread. Connection changes set connected
 * and readReady and release the semaphores BleConnectThread waits on. Service discovery stores the
 * write characteristic and enables notifications on the read one, and notifications are parsed
 * into card numbers or a status value. Data and disconnects count only from the gatt whose
 * toString equals gattKey, and extra connects are kept in extraGatts so they can be closed later.
 */
package com.quatevex.bussystem.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.quatevex.util.BleLogger;
import com.quatevex.util.HexUtil;

import java.util.Iterator;
import java.util.List;

class BleGattCallback extends BluetoothGattCallback {
    final BleUtil bleUtil;

    BleGattCallback(BleUtil bleUtil) {
        this.bleUtil = bleUtil;
    }

    // 接收指定数据
    @Override
    public void onCharacteristicChanged(BluetoothGatt bluetoothGatt,
                                        BluetoothGattCharacteristic bluetoothGattCharacteristic) {
        byte[] value = bluetoothGattCharacteristic.getValue();
        // 判断监听到的数据是不是当前连接的设备
        if (bluetoothGatt.toString().equals(bleUtil.gattKey)) {
            if (value != null && value.length > 0) {
                BleLogger.info("BluetoothLeUtil", "onCharacteristicChanged current value=" + HexUtil.bytesToHex(value, 0, value.length));
            } else {
                BleLogger.info("BluetoothLeUtil", "onCharacteristicChanged current value is empty");
            }
            // Any notification from the current gatt, even an empty one, moves the idle timer,
            // which puts off sendCommand's check write by another 25 seconds.
            bleUtil.lastActivityTime = System.currentTimeMillis();
            // 刷卡成功
            if (value != null && value.length > 3 && value[2] == value.length && value[3] == 0x02) {
                // A frame counts as a card read when byte 2 equals the frame length and byte 3 is
                // 0x02; for example, a 10-byte frame must carry 10 in byte 2. The number is built
                // from the 4 bytes starting at index 5.
                long cardNo = HexUtil.bytesToLong(value, 5, 4, true);
                BleLogger.info("BluetoothLeUtil", "ble read cardno:" + cardNo);
                // Releasing readSemaphore here ends a sendCommand wait early when a frame arrives
                // while the link is marked not connected.
                if (!bleUtil.connected && !bleUtil.stopped) {
                    bleUtil.readSemaphore.release();
                }
                // Zero or negative numbers are dropped, and setReportEnabled(false) suppresses
                // reports while frames still update the idle timer.
                if (bleUtil.listener != null && cardNo > 0 && bleUtil.reportEnabled) {
                    bleUtil.listener.onCardRead(cardNo);
                }
            } else if (value != null && value.length > 3 && value[2] == value.length && value[3] == (byte) 0xA2) {
                // Status frames follow the same length rule with 0xA2 in byte 3; the 4-byte value
                // is narrowed to int for setStatus.
                long status = HexUtil.bytesToLong(value, 5, 4, true);
                bleUtil.setStatus((int) status);
            }
        } else {
            // Data from any other gatt is only logged.
            BleLogger.info("BluetoothLeUtil", "ble conn data not current value=" + HexUtil.bytesToHex(value, 0, value.length));
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                        int newState) {
        BleLogger.info("BluetoothLeUtil", "onConnectionStateChange gatt.toString():" + gatt.toString());
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // A connect while already connected is a second gatt; keeping it in extraGatts lets
            // disconnectAll and cleanup close it.
            if (bleUtil.connected) {
                synchronized (bleUtil.extraGatts) {
                    bleUtil.extraGatts.add(gatt);
                }
                BleLogger.info("BluetoothLeUtil", "ble isConnected extra gatt.toString():" + gatt.toString());
            } else {
                BluetoothDevice device = gatt.getDevice();
                BleLogger.info("BluetoothLeUtil", "ble connect: [name:" + device.getName() + ",address:"
                        + device.getAddress() + "] gatt.toString():" + gatt.toString());
                // Setting connected before the release lets connectDevice see the link as
                // connected once its wait returns, so it goes on to discovery.
                bleUtil.connected = true;
                bleUtil.connectSemaphore.release();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && gatt.toString().equals(bleUtil.gattKey)) {
            // Only the current gatt's disconnect counts; extra or old ones are told apart by
            // toString, as in onCharacteristicChanged.
            BleLogger.info("BluetoothLeUtil", "ble disconnect! gatt.toString():" + gatt.toString());
            // Clearing both flags and releasing the discover, close and read semaphores ends
            // whichever wait the connect thread is in, so it notices the loss at once.
            bleUtil.connected = false;
            bleUtil.readReady = false;
            bleUtil.discoverSemaphore.release();
            bleUtil.closeSemaphore.release();
            bleUtil.readSemaphore.release();
            // 触发事件
            if (bleUtil.listener != null) {
                bleUtil.listener.onDisconnected();
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt bluetoothGatt, int status) {
        BleLogger.info("BluetoothLeUtil", "onServicesDiscovered");
        try {
            // On a failed discovery nothing is released, so connectDevice waits its full 10
            // seconds and readReady stays false.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                List<BluetoothGattService> supportedGattServices = bleUtil.gatt.getServices();
                if (supportedGattServices != null) {
                    Iterator<BluetoothGattService> bluetoothGattServiceIterator = supportedGattServices.iterator();
                    // 遍历所有服务
                    while (bluetoothGattServiceIterator.hasNext()) {
                        BluetoothGattService bluetoothGattService = bluetoothGattServiceIterator.next();
                        List<BluetoothGattCharacteristic> bluetoothGattCharacteristics = bluetoothGattService.getCharacteristics();
                        // 遍历服务下所有特征值
                        for (BluetoothGattCharacteristic bluetoothGattCharacteristic : bluetoothGattCharacteristics) {
                            if (bluetoothGattCharacteristic.getUuid().toString().equals("0000ffd1-0000-1000-8000-00805f9b34fb")) {
                                // sendCommand writes the check command only once this is set.
                                bleUtil.writeCharacteristic = bluetoothGattCharacteristic;
                                BleLogger.info("BluetoothLeUtil", "ble BLE_WRITE_UUID gatt toString:" + bluetoothGatt.toString());
                            } else if (bluetoothGattCharacteristic.getUuid().toString().equals("0000fff1-0000-1000-8000-00805f9b34fb")) {
                                // 开启监听
                                bleUtil.gatt.setCharacteristicNotification(bluetoothGattCharacteristic, true);
                                // readReady and the release end connectDevice's discovery wait
                                // with the link ready.
                                bleUtil.readReady = true;
                                BleLogger.info("BluetoothLeUtil", "ble BLE_READ_UUID gatt toString:" + bluetoothGatt.toString());
                                bleUtil.discoverSemaphore.release();
                            }
                        }
                    }
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }
}
