/*
 * Response holder carrying a goods id and a list of vip item records.
 */
package com.prilaren.wx.wechatpay1.bean;

import java.util.List;

public class WxCodeGiftResponse {

    public String goodsId;
    public List<WxVipItem> record;

}
