/*
 * Abstract base that implements no GiftCallback method, so a concrete subclass must still
 * implement all four.
 */
package com.prilaren.wx.wechatpay1.callback;

public abstract class GiftCallbackAdapter implements GiftCallback {
}
