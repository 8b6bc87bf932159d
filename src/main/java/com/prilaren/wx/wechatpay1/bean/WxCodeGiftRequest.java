/*
 * Public-field request holder pairing a device code and union id with a gift code, all three set
 * through the single constructor.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxCodeGiftRequest {

    private static final String TAG = "WxOldRollGiftRequest";

    public String deviceCode;
    public String unionId;
    public String giftCode;

    public WxCodeGiftRequest(String deviceCode, String unionId, String giftCode) {
        this.deviceCode = deviceCode;
        this.unionId = unionId;
        this.giftCode = giftCode;
    }
}
