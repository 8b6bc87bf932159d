/*
 * Request holder for the goods query, whose only field is a long time.
 */
package com.prilaren.wx.wechatpay1.bean;

public class WxGoodsRequest {

    /**
     * 时间戳
     */
    public long time;

}
