/*
 * Record response holder whose only field is a list of vip items.
 */
package com.prilaren.wx.wechatpay1.bean;

import java.util.List;

public class WxRecordResponse {

    public List<WxVipItem> record;

}
