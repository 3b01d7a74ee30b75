/*
 * Holds the state shared by the connect thread and the two BLE callbacks, and offers start,
 * resume, stop and setReportEnabled. start sets up the adapter and fresh semaphores, then launches
 * the connect thread; resume and stop release semaphore permits to wake that thread. resume and
 * stop use semaphores created in start, so start must succeed first.
 */
package com.quatevex.bussystem.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.quatevex.util.BleLogger;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

/**
 * Ble 连接管理
 */
public class BleUtil {

    private final String tag = "BluetoothLeUtil";
    private final String readUuid = "0000fff1-0000-1000-8000-00805f9b34fb";
    private final String writeUuid = "0000ffd1-0000-1000-8000-00805f9b34fb";

    /**
     * Last value from a status frame, stored by BleGattCallback through setStatus.
     */
    private int status = 0;
    BluetoothAdapter adapter;
    Context context;
    /**
     * Set by the first connect callback; cleared by a disconnect of the current gatt, by
     * disconnectAll and by cleanup.
     */
    boolean connected = false;

    private BluetoothManager bluetoothManager;

    /**
     * Main connection, replaced on each connect attempt and set to null when torn down.
     */
    BluetoothGatt gatt;
    // 当前连接的 gatt 对象的 toString
    String gattKey;

    BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(BleUtil.this);

    // 服务发现等待信号量
    Semaphore discoverSemaphore;

    // 关闭信号量
    Semaphore closeSemaphore;

    // 搜索等待信号量
    Semaphore scanSemaphore;

    // 连接等待信号量
    Semaphore connectSemaphore;

    // 读取等待信号量
    Semaphore readSemaphore;

    // 设备启用等待信号量
    Semaphore adapterSemaphore;

    // 是否就绪
    boolean readReady = false;

    // 是否停止所有控制
    boolean stopped;

    // 是否上报卡号
    boolean reportEnabled = true;

    /**
     * 调用的服务方或者界面
     */
    BleListener listener;

    /**
     * 空闲时写入的检查指令
     */
    byte[] command;

    /**
     * 处理就绪检查指令与特征监听
     */
    private BleConnectThread connectThread;

    /**
     * 写入特征对象
     */
    BluetoothGattCharacteristic writeCharacteristic;

    final BluetoothGattCallback gattCallback = new BleGattCallback(BleUtil.this);

    /**
     * 扫描到的设备地址
     */
    ArrayList<String> scannedAddresses = new ArrayList<String>();

    /**
     * 多余的 Gatt 对象
     */
    ArrayList<BluetoothGatt> extraGatts = new ArrayList<BluetoothGatt>();

    /**
     * 最后一次与硬件互动的时间
     */
    long lastActivityTime = 0L;

    public BleUtil() {
    }

    void setStatus(int status) {
        this.status = status;
    }

    /**
     * Recreates every semaphore with zero permits and clears the remembered addresses, so a new
     * start scans afresh; the manager is fetched once and cached. Returns false when the system
     * has no Bluetooth service or adapter.
     */
    private boolean initAdapter(Context context) {
        this.context = context;
        // 处理扫描列表
        synchronized (scannedAddresses) {
            scannedAddresses.clear();
        }
        scanSemaphore = new Semaphore(0);
        connectSemaphore = new Semaphore(0);
        discoverSemaphore = new Semaphore(0);
        closeSemaphore = new Semaphore(0);
        adapterSemaphore = new Semaphore(0);
        readSemaphore = new Semaphore(0);

        if (bluetoothManager == null) {
            bluetoothManager = (BluetoothManager) this.context
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetoothManager == null) {
                return false;
            }
        }
        adapter = bluetoothManager.getAdapter();
        if (adapter == null) {
            return false;
        } else {
            BleLogger.info(tag, "init success");
            return true;
        }
    }

    private void startWork() {
        BleLogger.info(tag, "startWork");
        stopped = false;
        // Only one connect thread is created; a later call while one exists just clears stopped.
        if (connectThread == null) {
            // 主动连接到设备中
            connectThread = new BleConnectThread(BleUtil.this);
            connectThread.start();
        }
    }

    private void wakeUp() {
        // Only a not-ready link is nudged: draining and then releasing leaves one permit, which
        // ends sendCommand's 10-second wait so the loop tries to connect at once.
        if (!isReady()) {
            BleLogger.info(tag, "onResume");
            // 触发连接
            readSemaphore.drainPermits();
            readSemaphore.release();
        }
    }

    private void stopWork() {
        // Runs once; releasing adapter, scan, read and discover permits ends those waits early, so
        // the loop sees stopped and runs cleanup.
        if (!stopped) {
            stopped = true;
            adapterSemaphore.release(2);
            scanSemaphore.release();
            readSemaphore.release();
            discoverSemaphore.release();
        }
    }

    private boolean isReady() {
        return connected && readReady;
    }

    /**
     * 停止控制
     */
    public void stop() {
        stopWork();
    }

    public void setReportEnabled(boolean enabled) {
        this.reportEnabled = enabled;
    }

    /**
     * 设备启动
     */
    public boolean start(Context context, BleListener listener) {
        // On failure neither the listener nor the thread is set up.
        if (initAdapter(context)) {
            this.listener = listener;
            startWork();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 业务界面恢复时调用
     */
    public void resume() {
        wakeUp();
    }
}
