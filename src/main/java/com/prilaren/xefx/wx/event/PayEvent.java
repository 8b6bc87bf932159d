/*
 * Payment result: 0 on success, and -1 on both failure and cancellation.
 */
package com.prilaren.xefx.wx.event;

public class PayEvent extends BaseEvent {
    public PayEvent(int code) {
        this.resultCode = code;
    }
}
