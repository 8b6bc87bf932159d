/*
 * Singleton wrapper over two SharedPreferences files: an app-specific file named from the package
 * and a file named userInfo. init should run first because it sets the app-specific file name.
 * Each accessor reopens the files from AppContext.context if they are not open, reusing the name
 * that init stored. getUserId resolves a user ID from several sources in priority order and
 * persists a generated fallback. The remaining methods store and read WeChat-related strings.
 */
package com.prilaren.wx.wechatpay1;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prilaren.feedback.message.MessageManager;
import com.prilaren.utils.AppContext;

import java.util.UUID;

public class UserPrefs{
    private SharedPreferences prefs;
    private SharedPreferences userInfoPrefs;
    private Context context;
    /**
     * Static and set only by init, so the lazy reopen paths below use whatever name the last init
     * produced.
     */
    private static String prefName;
    private static UserPrefs instance;

    public static UserPrefs getInstance() {
        if (instance == null) {
            synchronized (UserPrefs.class) {
                if (instance == null) instance = new UserPrefs();
            }
        }
        return instance;
    }

    private UserPrefs() {
    }

    public void init(Context context) {
        this.context = context;
        // For a package com.example.app, the file is named prilaren_com.example.app.
        prefs = context.getSharedPreferences(prefName = "prilaren_" + context.getPackageName(), Context.MODE_PRIVATE);
        userInfoPrefs = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }


    public String getUserId() {
        if (prefs == null || userInfoPrefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
            userInfoPrefs = AppContext.context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        }
        // Priority order: device_code in userInfo, then MessageManager.getUserId(), then the
        // stored useruuid, and a new ID only when all of these are empty.
        String userid = userInfoPrefs.getString("device_code", null);
        if (TextUtils.isEmpty(userid)) {
            userid = MessageManager.getUserId();
        }
        if (TextUtils.isEmpty(userid)) {
            userid = prefs.getString("useruuid", "");
            if (TextUtils.isEmpty(userid)) {
                // The new ID is the 32 hex characters of a dash-free UUID followed by the decimal
                // millisecond clock. apply writes it asynchronously. Later calls return it until a
                // higher-priority source becomes non-empty.
                userid = UUID.randomUUID().toString().replace("-", "") + System.currentTimeMillis();
                prefs.edit().putString("useruuid", userid).apply();
            }
        }
        return userid;
    }


    public void setUnionId(String u) {
        if (prefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        prefs.edit().putString("weixinunionid", u).apply();
    }

    public String getUnionId(){
        if (prefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        // Returns an empty string, not null, when no union ID is stored.
        // WxPayManager.showVipDialog uses that emptiness to choose which dialog to show.
        return prefs.getString("weixinunionid", "");
    }

    public void setAccessToken(String token) {
        if (prefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        prefs.edit().putString("UserAccessToken", token).apply();
    }

    public void setWeixinInfo(String userInfo) {
        if (prefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        prefs.edit().putString("UserWinxinInfo", userInfo).apply();
    }

    public String getWeixinInfo(){
        if (prefs == null) {
            prefs = AppContext.context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        return prefs.getString("UserWinxinInfo", "");
    }



}
