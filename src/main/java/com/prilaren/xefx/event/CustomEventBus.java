package com.prilaren.xefx.event;

import org.greenrobot.eventbus.c_2;

/**
 * Holds one shared c_2 instance for the whole process; the constructor is private so callers go
 * through get().
 */
public class CustomEventBus {
    private static c_2 eventBus;

    private CustomEventBus() {
    }

    /**
     * Synchronized so two threads making the first call cannot each create their own c_2 and split
     * subscribers between them.
     */
    public static synchronized c_2 get() {
        if (eventBus == null) {
            eventBus = new c_2();
        }
        return eventBus;
    }
}
