/*
 * Posted after a VIP query: 0 once the state is processed, -1 on a query error.
 */
package com.prilaren.xefx.wx.event;

public class VipValidEvent extends BaseEvent {
    public VipValidEvent(int code) {
        this.resultCode = code;
    }
}
