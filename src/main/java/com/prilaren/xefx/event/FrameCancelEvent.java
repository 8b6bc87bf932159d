/*
 * Carries one int mode value, set at construction, for event subscribers.
 */
package com.prilaren.xefx.event;

public class FrameCancelEvent {

    public int mode;

    public FrameCancelEvent(int mode) {
        this.mode = mode;
    }

}
