/*
 * Background loop that keeps one BLE card reader connected until BleUtil is stopped. Each pass
 * that finds the link not ready tears down old gatts, finds a device (the first remembered scan
 * address, or a fresh scan), connects and discovers services. A ready link instead waits on
 * readSemaphore and writes the check command after 25 seconds without data. Every wait is a
 * drainPermits, an action, then a timed tryAcquire on a semaphore that BleGattCallback,
 * BleScanCallback or BleUtil releases, so old permits cannot end a new wait early. When stopped
 * becomes true the loop exits and cleanup closes the link.
 */
package com.quatevex.bussystem.ble;

import android.bluetooth.BluetoothDevice;

import com.quatevex.util.BleLogger;
import com.quatevex.util.HexUtil;

import java.util.concurrent.TimeUnit;

class BleConnectThread extends Thread {

    final BleUtil bleUtil;

    BleConnectThread(BleUtil bleUtil) {
        this.bleUtil = bleUtil;
    }

    // 断开与外设连接
    private void disconnectAll() {
        // Closes and drops every extra gatt, then the main one, and clears connected and readReady
        // so the loop's next pass treats the link as down; an error from the extra list is
        // ignored, so the main gatt is still closed.
        try {
            synchronized (bleUtil.extraGatts) {
                // 如果有残留的连接对象，则一并清空
                for (int i = 0; i < bleUtil.extraGatts.size(); i++) {
                    bleUtil.extraGatts.get(i).disconnect();
                    bleUtil.extraGatts.get(i).close();
                }
                bleUtil.extraGatts.clear();
            }
        } catch (Exception ex) {
        }
        if (bleUtil.gatt != null) {
            bleUtil.gatt.disconnect();
            bleUtil.gatt.close();
            bleUtil.gatt = null;
        }
        bleUtil.connected = false;
        bleUtil.readReady = false;
    }

    private void connectDevice(BluetoothDevice device) {
        //连接设备
        if (!bleUtil.stopped) {
            synchronized (bleUtil.extraGatts) {
                bleUtil.extraGatts.clear();
            }
            // 清空信号量
            bleUtil.connectSemaphore.drainPermits();
            // 连接设备时记录 gatt 对象toString
            bleUtil.gatt = device.connectGatt(bleUtil.context, false,
                    bleUtil.gattCallback);
            // gattKey is how BleGattCallback tells callbacks of this gatt from those of older or
            // extra ones.
            bleUtil.gattKey = bleUtil.gatt.toString();
            BleLogger.info(
                    "BluetoothLeUtil",
                    "mBluetoothGatt.toString():"
                            + bleUtil.gattKey);
            try {
                // Ends when onConnectionStateChange releases a permit on first connect, or after
                // 10 seconds; on timeout connected stays false, discovery is skipped, and the
                // caller sees the link not ready.
                bleUtil.connectSemaphore.tryAcquire(10L,
                        TimeUnit.SECONDS);
            } catch (Exception ex) {
            }
            // 检查已连接
            if (bleUtil.connected) {
                bleUtil.discoverSemaphore.drainPermits();
                // The boolean result is only logged; the wait below runs either way and ends when
                // the read characteristic is found, the gatt disconnects, stop is called, or 10
                // seconds pass.
                boolean bRet = bleUtil.gatt.discoverServices();
                BleLogger.info("BluetoothLeUtil",
                        "mBluetoothGatt.discoverServices() bRet="
                                + bRet);
                try {
                    bleUtil.discoverSemaphore.tryAcquire(
                            10L, TimeUnit.SECONDS);
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * Makes sure the adapter is on and starts an LE scan, returning whether scanning began. A
     * disabled adapter is enabled, with a wait of up to 2.5 seconds, before the scan; if that scan
     * fails, false is returned at once. If the adapter was already on and the scan fails, the
     * adapter is turned off, again with up to 2.5 seconds of waiting, so the next pass finds it
     * off and enables it.
     */
    private boolean startScan() {
        boolean ret = false;
        // 确定设备已开
        if (!bleUtil.adapter.isEnabled()) {
            bleUtil.adapter.enable();
            try {
                bleUtil.adapterSemaphore.tryAcquire(
                        2500L, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
            }
            ret = bleUtil.adapter
                    .startLeScan(bleUtil.scanCallback);
            if (!ret) {
                return false;
            }
        } else {
            ret = bleUtil.adapter
                    .startLeScan(bleUtil.scanCallback);
        }
        BleLogger.info("BluetoothLeUtil", "startLeScan ret= " + ret);
        if (!ret) {
            bleUtil.adapter.disable();
            try {
                bleUtil.adapterSemaphore
                        .tryAcquire(2500L, TimeUnit.MILLISECONDS);
            } catch (Exception ex) {
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Waits up to 10 seconds for BleScanCallback to report a match, then stops the scan either
     * way; with a match and no stop it returns the device at the first scanned address, otherwise
     * null, and any exception also yields null.
     */
    private BluetoothDevice pickDevice() {
        BluetoothDevice device = null;
        // 通过信号量判断搜索时间，实现搜索一定时间返回
        bleUtil.scanSemaphore.drainPermits();
        boolean bWaitRet = false;
        try {
            bWaitRet = bleUtil.scanSemaphore.tryAcquire(10L,
                    TimeUnit.SECONDS);
        } catch (Exception ex) {
        }
        try {
            if (bWaitRet && !bleUtil.stopped) {
                // 停止本次搜索
                bleUtil.adapter
                        .stopLeScan(bleUtil.scanCallback);
                // 处理目前搜索到的记录
                String szAddress = "";
                // 获取到的蓝牙设备地址
                synchronized (bleUtil.scannedAddresses) {
                    szAddress = bleUtil.scannedAddresses
                            .get(0);
                }
                device = bleUtil.adapter
                        .getRemoteDevice(szAddress);
            } else {
                bleUtil.adapter
                        .stopLeScan(bleUtil.scanCallback);
            }
        } catch (Exception ex) {
        }
        return device;
    }

    /**
     * Paces the loop. When not ready it waits up to 10 seconds on readSemaphore, which wakeUp,
     * stopWork or a disconnect release to end it early. When ready and more than 25 seconds have
     * passed since lastActivityTime, it writes the check command, and a refused write tears the
     * link down; it then waits up to 2 seconds. Example: data last seen 26000 ms ago gives diff
     * 26000 > 25000, so the command is written, and each following pass writes again until a
     * notification moves lastActivityTime.
     */
    private void sendCommand() {
        try {
            if (bleUtil.connected && bleUtil.readReady
                    && bleUtil.gatt != null
                    && bleUtil.writeCharacteristic != null) {
                long diff = System
                        .currentTimeMillis()
                        - bleUtil.lastActivityTime;
                // 超过25秒没有收到数据，写入检查指令，失败则断开连接
                if (diff > 25000L) {
                    //发送指令给蓝牙模块
                    bleUtil.writeCharacteristic
                            .setValue(bleUtil.command);
                    boolean bWriteRet = bleUtil.gatt
                            .writeCharacteristic(bleUtil.writeCharacteristic);
                    if (!bWriteRet) {
                        BleLogger.debug("BluetoothLeUtil", "ble timeout, bWriteRet=" + bWriteRet);
                        disconnectAll();
                    }
                }
            } else {
                try {
                    bleUtil.readSemaphore.tryAcquire(10L,
                            TimeUnit.SECONDS);
                } catch (Exception ex) {
                }
                return;
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            return;
        }
        try {
            bleUtil.readSemaphore.tryAcquire(
                    2000L, TimeUnit.MILLISECONDS);
        } catch (Exception ex) {
        }
    }

    /**
     * Runs once after the loop ends; whichever branch closes the link, the listener is then told
     * onDisconnected.
     */
    private void cleanup() {
        try {
            BleLogger.debug("BluetoothLeUtil", "mCutBleConn = " + bleUtil.stopped);
            // Extra gatts are closed first. A connected main gatt then gets up to 4 seconds for
            // its disconnect callback before it is closed.
            if (bleUtil.adapter != null && bleUtil.connected) {
                synchronized (bleUtil.extraGatts) {
                    try {
                        for (int i = 0; i < bleUtil.extraGatts.size(); i++) {
                            bleUtil.extraGatts.get(i)
                                    .disconnect();
                            bleUtil.extraGatts.get(i).close();
                        }
                    } catch (Exception ex) {
                    }
                    bleUtil.extraGatts.clear();
                }
                bleUtil.connected = false;
                if (bleUtil.gatt != null) {
                    // 清空关闭信号量，等待断开回调
                    bleUtil.closeSemaphore.drainPermits();
                    bleUtil.gatt.disconnect();
                    try {
                        bleUtil.closeSemaphore.tryAcquire(4L,
                                TimeUnit.SECONDS);
                    } catch (Exception ex) {
                    }
                    bleUtil.gatt.close();
                    bleUtil.gatt = null;
                }
            } else {
                // A gatt whose connect never completed is let go without waiting.
                disconnectAll();
            }
            if (bleUtil.listener != null) {
                bleUtil.listener.onDisconnected();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void run() {
        // Built once per thread run; sendCommand writes these bytes as the idle check.
        bleUtil.command = HexUtil
                .hexToBytes("C5C507A2000000");
        while (!bleUtil.stopped) {
            try {
                if (bleUtil.adapter != null) {
                    // 确定连接处于失败状态
                    if (!bleUtil.connected || !bleUtil.readReady) {
                        // 清除缓存
                        disconnectAll();
                        // 触发连接
                        bleUtil.readSemaphore.drainPermits();
                        // 触发事件
                        if (bleUtil.listener != null) {
                            bleUtil.listener.onConnecting();
                        }
                        //蓝牙连接，寻找设备
                        BluetoothDevice device = null;
                        // Without a remembered address a new scan is needed; otherwise the first
                        // remembered address is reused and no scan runs.
                        if (bleUtil.scannedAddresses.size() < 1) {
                            // 开启扫描模块
                            if (startScan()) {
                                device = pickDevice();
                            } else {
                                // A scan that would not start skips sendCommand, so the retry
                                // follows after only startScan's own wait of up to 2.5 seconds.
                                continue;
                            }
                        } else {
                            final String szAddress;
                            synchronized (bleUtil.scannedAddresses) {
                                szAddress = bleUtil.scannedAddresses
                                        .get(0);
                            }
                            device = bleUtil.adapter
                                    .getRemoteDevice(szAddress);
                        }
                        // 确保设备存在才进行连接与服务发现操作
                        if (device != null) {
                            connectDevice(device);
                            if (bleUtil.connected && bleUtil.readReady) {
                                if (bleUtil.listener != null) {
                                    bleUtil.listener.onConnected();
                                }
                                // Resetting the idle timer gives a new link 25 seconds before the
                                // first check write; continue skips sendCommand on this pass.
                                bleUtil.lastActivityTime = System
                                        .currentTimeMillis();
                                continue;
                            } else { // 断开连接
                                if (bleUtil.listener != null) {
                                    bleUtil.listener.onDisconnected();
                                }
                                synchronized (bleUtil.scannedAddresses) {
                                    // Forgetting the addresses makes the next pass scan again
                                    // instead of retrying the device that failed.
                                    bleUtil.scannedAddresses.clear();
                                }
                                continue;
                            }
                        } else {
                            // Reached when the scan found nothing; the pass then falls through to
                            // sendCommand, whose not-ready wait delays the next try by up to 10
                            // seconds.
                            if (bleUtil.listener != null) {
                                bleUtil.listener.onDisconnected();
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // An exception only ends this pass; sendCommand still runs and the loop goes on
                // while not stopped.
                ex.printStackTrace();
            }
            //向BLE发送指令
            sendCommand();
        }
        cleanup();
    }
}
