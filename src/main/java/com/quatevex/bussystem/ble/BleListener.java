package com.quatevex.bussystem.ble;

/**
 * 接收处理 ble 类的回调接口
 */
public interface BleListener {

    /**
     * 开始连接
     */
    void onConnecting();

    /**
     * 刷卡的读卡事件
     *
     * @param cardNo 卡号
     */
    void onCardRead(long cardNo);

    /**
     * 已连接
     */
    void onConnected();

    /**
     * 未连接
     */
    void onDisconnected();
}
