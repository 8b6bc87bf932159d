/*
 * Common parent that gives each event subclass an integer result code, set by its constructor.
 */
package com.prilaren.xefx.wx.event;

public class BaseEvent {
    public int resultCode;// 0 success -1 failed
}
