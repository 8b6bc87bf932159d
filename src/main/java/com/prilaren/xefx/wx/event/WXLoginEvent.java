/*
 * Login result with its own code field; it does not extend BaseEvent.
 */
package com.prilaren.xefx.wx.event;

public class WXLoginEvent {
    public int resultCode;// 0 success -1 failed
    public WXLoginEvent(int code) {
        this.resultCode = code;
    }
}
