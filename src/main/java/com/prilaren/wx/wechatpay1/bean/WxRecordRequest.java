/*
 * Record request holder pairing a device code with a union id.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxRecordRequest {

    public String deviceCode;
    public String unionId;

}
