/*
 * Delivers one event to one listener on the main thread; an exception is printed and swallowed, so
 * it cannot stop later queued deliveries or crash the looper.
 */
package com.quatevex.bussystem.event;

class EventDispatchTask implements Runnable {
    private final EventListener listener;
    private final Event event;
    final EventBus bus;

    EventDispatchTask(EventBus bus, EventListener listener, Event event) {
        this.bus = bus;
        this.listener = listener;
        this.event = event;
    }

    @Override
    public void run() {
        try {
            listener.onEvent(event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
