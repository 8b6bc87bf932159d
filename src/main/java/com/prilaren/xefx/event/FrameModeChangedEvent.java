/*
 * Carries an int mode from the constructor and a show flag, false until assigned directly.
 */
package com.prilaren.xefx.event;

public class FrameModeChangedEvent {

    public int mode;
    public boolean show;

    public FrameModeChangedEvent(int mode) {
        this.mode = mode;
    }

}
