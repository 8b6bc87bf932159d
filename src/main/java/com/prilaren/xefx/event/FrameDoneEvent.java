/*
 * Carries one int mode value, set at construction, for event subscribers.
 */
package com.prilaren.xefx.event;

public class FrameDoneEvent {

    public int mode;

    public FrameDoneEvent(int mode) {
        this.mode = mode;
    }

}
