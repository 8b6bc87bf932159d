/*
 * Response holder mapping string keys to goods briefs.
 */
package com.prilaren.wx.wechatpay1.bean;

import java.util.Map;

public class WxGoodsResponse {

    public Map<String, WXPayGoodsBrief> goods;

}
