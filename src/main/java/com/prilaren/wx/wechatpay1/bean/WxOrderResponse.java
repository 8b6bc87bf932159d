/*
 * Order response holder with an order id plus the prepay, partner, nonce, timestamp, package and
 * sign strings.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxOrderResponse {

    public String orderId;

    public String prepayId;
    public String partnerId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

}
