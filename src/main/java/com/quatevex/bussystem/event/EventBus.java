/*
 * Single event bus whose listeners register through static methods. post queues one task per
 * listener on the main looper, so each onEvent runs on the UI thread, in registration order,
 * whatever thread posted.
 */
package com.quatevex.bussystem.event;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

    // Posts come from worker threads while screens register on the UI thread.
    List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();

    EventBus() {
    }

    public static EventBus getInstance() {
        return EventBusHolder.instance;
    }

    // 将类注册为事件监听者
    public static void register(EventListener listener) {
        // The contains check, by equals, stops a listener from being registered twice and so
        // receiving each event twice.
        if (!getInstance().listeners.contains(listener)) {
            getInstance().listeners.add(listener);
        }
    }

    // 将类注销
    public static void unregister(EventListener listener) {
        if (getInstance().listeners.contains(listener)) {
            getInstance().listeners.remove(listener);
        }
    }

    // 将事件进行广播
    public void post(Event event) {
        Handler handler = new Handler(Looper.getMainLooper());
        // The loop walks a snapshot, so a listener removed during post may still get this event.
        for (EventListener listener : listeners) {
            handler.post(new EventDispatchTask(
                    EventBus.this, listener, event));
        }
    }
}
