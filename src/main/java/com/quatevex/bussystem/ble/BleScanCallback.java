/*
 * Scan callback that remembers the address of each unbonded device whose name starts with BT-TH-
 * and releases scanSemaphore for it, so pickDevice's wait ends at the first match.
 */
package com.quatevex.bussystem.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.quatevex.util.BleLogger;

class BleScanCallback implements BluetoothAdapter.LeScanCallback {
    final BleUtil bleUtil;

    BleScanCallback(BleUtil bleUtil) {
        this.bleUtil = bleUtil;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        int bondState = device.getBondState();
        String name = device.getName();
        String address = device.getAddress();
        if (bondState == BluetoothDevice.BOND_NONE) {
            if (name != null && name.startsWith("BT-TH-") && address != null) {
                BleLogger.info("BluetoothLeUtil", "search ble: [name:" + name + ",address:" + address
                        + "]");
                synchronized (bleUtil.scannedAddresses) {
                    // A device reported again is appended again; callers read only index 0, the
                    // earliest match.
                    bleUtil.scannedAddresses.add(address);
                }
                bleUtil.scanSemaphore.release();
            }
        }
    }
}
