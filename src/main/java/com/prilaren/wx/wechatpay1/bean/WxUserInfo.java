/*
 * User profile holder read by Jackson: the JSON keys openid and headimgurl land in openId and
 * avatar, and the other fields bind by their own names.
 */
package com.prilaren.wx.wechatpay1.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

public class WxUserInfo {

    @JsonProperty(value = "openid")
    public String openId;
    public String unionid;
    public String nickname;
    public int sex;
    @JsonProperty(value = "headimgurl")
    public String avatar;

}
