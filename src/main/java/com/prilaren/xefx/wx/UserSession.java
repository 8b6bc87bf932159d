/*
 * Stores the WeChat login flag, user profile, purchased VIP state, rate-granted VIP state and
 * policy consent in the private "wx_data" SharedPreferences file, with objects saved as JSON
 * through JsonUtils. The login flag, profile, purchased VIP state and consent are also kept in
 * fields, and each setter writes the file with apply() before updating its field. The single
 * instance is built on the first getInstance() call, which reads App.appContext, so that context
 * must already be set.
 */
package com.prilaren.xefx.wx;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtils;
import com.prilaren.wx.wechatpay1.bean.WxUserInfo;
import com.prilaren.xefx.App;
import com.prilaren.xefx.wx.bean.VipState;

import java.io.IOException;

public class UserSession {
    private SharedPreferences prefs;
    private WxUserInfo userInfo;
    private VipState vipState;
    private volatile boolean loggedIn;
    private UserSession() {
        prefs = App.appContext.getSharedPreferences("wx_data", Context.MODE_PRIVATE);
        loadState();
    }
    private static class InstanceHolder {
        /**
         * Created when InstanceHolder is first loaded, on the first getInstance() call; JVM class
         * initialisation runs this once even with concurrent callers.
         */
        public static final UserSession INSTANCE = new UserSession();
    }

    public static UserSession getInstance() {
        return InstanceHolder.INSTANCE;
    }
    private void loadState() {
        loggedIn = prefs.getBoolean("is_login", false);
        vipState = getVipState();
        // The field is still null at this point, so getUserInfo() parses the stored JSON instead
        // of returning a cached value.
        userInfo = getUserInfo();
    }

    public void setUserInfo(WxUserInfo user) {//登录后在wxmanager会存上。
        try {
            String userJson = null;
            if (user != null) userJson = JsonUtils.toJson(user);
            // A null user writes null, which SharedPreferences treats as removing the key, so a
            // later getUserInfo() finds no JSON and returns null.
            prefs.edit().putString("userInfo", userJson).apply();
            userInfo = user;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public WxUserInfo getUserInfo() {
        //内存中有则直接返回，否则从sp读取
        WxUserInfo cached = this.userInfo;
        if (cached != null) {
            return cached;
        }
        // Reached only while the field is null; the parsed result is returned but not cached, so
        // each call in that state parses again.
        String userInfoJson = prefs.getString("userInfo", null);
        if (userInfoJson == null) {
            return null;
        }
        WxUserInfo userInfo = null;
        try {
            userInfo = JsonUtils.fromJson(userInfoJson, new TypeReference<WxUserInfo>(){});
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null when the stored JSON failed to parse.
        return userInfo;
    }
    public void setVipState(VipState state) {
        try {
            String vipStateJson = null;
            if (state != null) vipStateJson = JsonUtils.toJson(state);
            prefs.edit().putString("vip_state", vipStateJson).apply();
            vipState = state;
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    public void clearVipState() {
        vipState = null;
        prefs.edit().putString("vip_state", null).apply();
    }

    public VipState getVipState() {
        // Always parses the file and ignores the vipState field, which only isVip() reads.
        String vipStateJson = prefs.getString("vip_state", null);
        if (vipStateJson == null) {
            return null;
        }
        VipState vipState = null;
        try {
            vipState = JsonUtils.fromJson(vipStateJson, new TypeReference<VipState>(){});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vipState;
    }

    public VipState getRateVipState(){
        // A separate key from the purchased state, with no in-memory copy, so every read parses
        // the file.
        String state = prefs.getString("rate_vip_state", null);

        if (state == null){
            return null;
        }

        VipState vipState = null;
        try {
            vipState = JsonUtils.fromJson(state, new TypeReference<VipState>() {});
        } catch (IOException e) {
            e.printStackTrace();
        }
        return vipState;
    }

    public void setRateVipState(VipState state){
        try {
            String stateJson = null;
            if (state != null) {
                stateJson = JsonUtils.toJson(state);
            }
            prefs.edit().putString("rate_vip_state", stateJson).apply();
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }

    public void setLoggedIn(boolean flag) {
        loggedIn = flag;
        prefs.edit().putBoolean("is_login", flag).apply();
    }
    public boolean isLoggedIn() {
        return loggedIn;
    }
    public boolean isVip() {
        // Reads the cached state and checks only the flag, not expiry.
        return vipState != null ? vipState.isVip : false;
    }
    private volatile boolean policyAgreed;
    public boolean isPolicyAgreed() {
        //已同意时只读内存，否则从sp读取
        if (policyAgreed) {
            return true;
        }
        // Nothing here resets it to false, so the file is read only until consent is recorded.
        policyAgreed = prefs.getBoolean("agreement_policies", false);
        return policyAgreed;
    }
    public void setPolicyAgreed() {
        policyAgreed = true;
        prefs.edit().putBoolean("agreement_policies", true).apply();
    }
}
