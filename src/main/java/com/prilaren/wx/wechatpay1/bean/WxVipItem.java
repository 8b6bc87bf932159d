/*
 * Holder for one vip item string paired with a long expiry time.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxVipItem {

    public String item;
    public long expiredTime;

}
