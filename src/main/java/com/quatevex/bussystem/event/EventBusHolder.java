/*
 * Holds the single EventBus, created when this class is first initialized, which the JVM does once
 * and thread-safely.
 */
package com.quatevex.bussystem.event;

class EventBusHolder {
    static EventBus instance = new EventBus();
}
