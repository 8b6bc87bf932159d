/*
 * Holds a VIP flag and an expiry in epoch milliseconds, where 0 never expires and the default -1
 * always counts as expired. The derived getters are @JsonIgnore, so Jackson serializes only the
 * two fields.
 */
package com.prilaren.xefx.wx.bean;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.prilaren.xefx.util.TimeFormatUtil;

public class VipState {
    public boolean isVip;
    public long expiredTime = -1;//lifetime时可能是0

    @JsonIgnore
    public boolean isVipExpires() {
        return System.currentTimeMillis() > expiredTime && expiredTime != 0;
    }

    @JsonIgnore
    public String getVipExpiresTime() {
        if (isVip && expiredTime > 0) {
            return TimeFormatUtil.formatTime("yyyy/MM/dd", expiredTime);
        }
        return "";
    }

    @JsonIgnore
    public boolean isVipEffective() {
        return isVip && !isVipExpires();
    }

    @JsonIgnore
    public boolean isForeverVip() {
        return expiredTime == 0 && isVip;
    }

}
