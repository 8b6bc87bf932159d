/*
 * Order notification event that stores its code in the inherited resultCode.
 */
package com.prilaren.xefx.wx.event;

public class OrderNotifyEvent extends BaseEvent {
    public OrderNotifyEvent(int code) {
        this.resultCode = code;
    }
}
