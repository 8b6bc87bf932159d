/*
 * Order request holder carrying an int op plus device, goods, order and union id strings.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxOrderRequest {

    public int op;

    public String deviceCode;
    public String goodsId;
    public String orderId;
    public String unionId;

}
