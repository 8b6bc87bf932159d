/*
 * Plain public-field holder for one goods entry: id, price, vip item string and a subscribe flag.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WXPayGoodsBrief {
    public String id;
    public String price;
    public String vipItem;
    public boolean subscribe;
}
