/*
 * Order result event that stores its code in the inherited resultCode.
 */
package com.prilaren.xefx.wx.event;

public class OrderEvent extends BaseEvent {
    public OrderEvent(int code) {
        this.resultCode = code;
    }
}
