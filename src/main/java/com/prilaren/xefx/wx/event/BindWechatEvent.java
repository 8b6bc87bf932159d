/*
 * Bind result, posted with 0 or -1 from the library's login and auth callbacks.
 */
package com.prilaren.xefx.wx.event;

public class BindWechatEvent extends BaseEvent {
    public BindWechatEvent(int code) {
        this.resultCode = code;
    }
}
