package com.app.api;

/**
 * resultCode is "-30000" with a parsed result or "-30001" with an empty string.
 */
public interface ResultCallback {
    /**
     * 请求结果回调
     * 
     * @param requestCode 请求码
     * @param resultCode 结果码
     * @param data 请求结果数据
     */
    void onResult(int requestCode, String resultCode, Object data);
}
