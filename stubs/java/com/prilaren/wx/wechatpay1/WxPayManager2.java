package com.prilaren.wx.wechatpay1;

// Stand-in for the WeChat OpenSDK + pay service HTTP layer (login, goods, orders, records, gift
// codes). It answers as a phone without WeChat and without the pay service: login fails, orders
// fail, the records query finds nothing, goods are not delivered, gift codes are refused.

import android.content.Context;
import android.util.Log;

import com.prilaren.wx.wechatpay1.bean.WXPayGoodsBrief;
import com.prilaren.wx.wechatpay1.bean.WxVipItem;
import com.prilaren.wx.wechatpay1.callback.GiftCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WxPayManager2 {
    private static final String TAG = "WxPayManager2";

    private static final WxPayManager2 instance = new WxPayManager2();

    private PayCallback callback;

    public static WxPayManager2 getInstance() {
        return instance;
    }

    public void init(Context context) {
        Log.d(TAG, "init: no WeChat SDK on this device");
    }

    public void setCallback(PayCallback callback) {
        this.callback = callback;
    }

    public boolean isWeChatInstalled() {
        return false;
    }

    public void requestWeChatLogin() {
        Log.d(TAG, "login: WeChat not installed");
        ThreadUtils.runOnMainDelayed(() -> {
            if (callback != null) callback.onLoginFailed();
        }, 0);
    }

    /**
     * Nobody can be logged in here, so logging out always succeeds.
     */
    public void logout() {
        ThreadUtils.runOnMainDelayed(() -> {
            if (callback != null) callback.onLogoutSucceeded();
        }, 0);
    }

    /**
     * The goods query gets no answer, so no goods (and no prices) are reported.
     */
    public void fetchGoods() {
        Log.d(TAG, "fetchGoods: pay service unreachable");
    }

    /**
     * No purchase records exist for this device.
     */
    public void queryRecords(WxPayManager.VipCallback vipCallback) {
        List<WxVipItem> items = new ArrayList<>();
        ThreadUtils.runOnMainDelayed(() -> {
            if (callback != null) callback.onVipItemsLoaded(items);
            if (vipCallback != null) vipCallback.onVipItems(items);
        }, 0);
    }

    public void createOrder(String goodsId) {
        Log.d(TAG, "createOrder " + goodsId + ": WeChat not installed");
        ThreadUtils.runOnMainDelayed(() -> {
            if (callback != null) callback.onPayFailed("WeChat not installed");
        }, 0);
    }

    public void requestCodeGift(String giftCode, GiftCallback giftCallback) {
        Log.d(TAG, "gift code refused: pay service unreachable");
        ThreadUtils.runOnMainDelayed(() -> {
            if (giftCallback != null) giftCallback.onFailure();
        }, 0);
    }

    public interface PayCallback {
        void onUserInfoLoaded();

        void onLoginFailed();

        void onLoginSucceeded();

        void onAuthFailed();

        void onLogoutSucceeded();

        void onPaySuccess(String goodsId);

        void onPayFailed(String reason);

        void onPayCancelled();

        void onVipItemsLoaded(List<WxVipItem> items);

        void onGoodsLoaded(Map<String, WXPayGoodsBrief> goods);
    }
}
