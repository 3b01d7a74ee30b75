/*
 * Callback for EventBus subscribers; EventBus delivers each onEvent on the main thread.
 */
package com.quatevex.bussystem.event;

/**
 * 事件监听接口
 */
public interface EventListener {

    void onEvent(Event event);
}
