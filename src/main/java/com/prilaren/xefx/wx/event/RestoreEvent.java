/*
 * Restore result; auto stays false when the one-argument constructor is used.
 */
package com.prilaren.xefx.wx.event;

public class RestoreEvent extends BaseEvent {
    public boolean auto;

    public RestoreEvent(int code) {
        this.resultCode = code;
    }

    public RestoreEvent(int code, boolean auto) {
        this.resultCode = code;
        this.auto = auto;
    }
}
