/*
 * Result event with its own code field; it does not extend BaseEvent.
 */
package com.prilaren.xefx.wx.event;

public class UserInfoEvent {
    public int resultCode;// 0 success -1 failed
    public UserInfoEvent(int code) {
        this.resultCode = code;
    }
}
