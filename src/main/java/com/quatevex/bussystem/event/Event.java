/*
 * Immutable pair of an integer code and a payload carried by EventBus; card reads are posted with
 * code 100 and the SignRecord.
 */
package com.quatevex.bussystem.event;

/**
 * 事件封装对象
 *
 */
public class Event {

    private int code;

    private Object data;

    public Event(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Object getData() {
        return data;
    }
}
