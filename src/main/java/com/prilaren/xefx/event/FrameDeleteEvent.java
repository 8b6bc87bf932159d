/*
 * Carries one int mode value, set at construction, for event subscribers.
 */
package com.prilaren.xefx.event;

public class FrameDeleteEvent {

    public int mode;

    public FrameDeleteEvent(int mode) {
        this.mode = mode;
    }

}
