package com.prilaren.xefx.event;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds one shared EventBus instance for the whole process; the constructor is private so callers go
 * through get().
 */
public class CustomEventBus {
    private static EventBus eventBus;

    private CustomEventBus() {
    }

    /**
     * Synchronized so two threads making the first call cannot each create their own EventBus and split
     * subscribers between them.
     */
    public static synchronized EventBus get() {
        if (eventBus == null) {
            eventBus = new EventBus();
        }
        return eventBus;
    }
}
