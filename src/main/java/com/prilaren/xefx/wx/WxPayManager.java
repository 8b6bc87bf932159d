/*
 * Forwards app calls such as login, logout and the VIP dialog to the wechatpay1 library singleton,
 * and turns that library's callbacks into UserSession writes, ProManager pro updates and EventBus
 * events. VIP comes from two stored sources: the purchased state built from the library's VIP
 * query, and a rate grant set by grantVip. getEffectiveVip prefers the purchased state, and
 * syncVipExpiry drops an expired rate grant and recomputes the pro flag. init() initialises the
 * library and then starts a VIP refresh.
 */
package com.prilaren.xefx.wx;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.prilaren.wx.wechatpay1.bean.WXPayGoodsBrief;
import com.prilaren.wx.wechatpay1.bean.WxUserInfo;
import com.prilaren.wx.wechatpay1.bean.WxVipItem;
import com.prilaren.wx.wechatpay1.WxPayManager2.PayCallback;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.wx.bean.VipState;
import com.prilaren.xefx.wx.event.BindWechatEvent;
import com.prilaren.xefx.wx.event.PayEvent;
import com.prilaren.xefx.wx.event.VipValidEvent;
import com.prilaren.xefx.wx.event.WXLoginEvent;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Connects wechatpay1.WxPayManager to the app. It stores login and VIP results in UserSession, updates
 * ProManager and reports outcomes as EventBus events.
 */
public class WxPayManager {
    private static final String TAG = WxPayManager.class.getSimpleName();

    private WxPayManager() {
        // Registering here attaches the callback as soon as getInstance() first runs, before
        // init() is called.
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().setPayListener(wxCallback);
    }
    private static final class InstanceHolder {
        private static final WxPayManager INSTANCE = new WxPayManager(); //lazy load
    }
    public static WxPayManager getInstance() {
        return InstanceHolder.INSTANCE;
    }
    public void init(Context context) {
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().init(context);
        refreshVipState();
    }
    public void login() {
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().login();
    }
    public boolean isLoggedIn() {
        // Needs both the stored flag and a parseable stored profile; the flag alone still counts
        // as logged out.
        return UserSession.getInstance().isLoggedIn() && UserSession.getInstance().getUserInfo() != null;
    }
    public void bindWechat() {
        // Only asks the library to log out; the session is cleared when onLogoutSucceeded arrives.
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().logout();
    }

    public WxUserInfo getUserInfo() {
        return UserSession.getInstance().getUserInfo();
    }
    public void refreshVipState() {//是否订阅，订阅期限。
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().setVipCallback(new com.prilaren.wx.wechatpay1.WxPayManager.VipCallback() {
            @Override
            public void onVipItems(List<WxVipItem> items) {
                Log.e(TAG, "onQueryPurchaseFinished: ");
                // With no items, pro is first turned off, then syncVipExpiry turns it back on if
                // ProManager.isProUnlocked() or the rate grant is still effective.
                if (items == null || items.size() == 0) {
                    UserSession.getInstance().clearVipState();
                    ProManager.setPro(false);
                    syncVipExpiry();
                } else {//没有null，item>0
                    //任一item为vip即为vip；过期时间为0或更大时更新
                    boolean isVip = false;
                    long expiredTime = -1L;
                    for (WxVipItem item : items) {
                        // Once an item named vip is seen, isVip stays true for the rest of the
                        // loop.
                        if (isVip ||
                                "vip".equals(item.item)) {
                            isVip = true;
                        } else {
                            isVip = false;
                        }
                        // A zero expiry sticks, because the expiredTime != 0 test blocks later
                        // overwrites; otherwise the largest value wins. Example: 500, 0, 900 gives
                        // 500, then 0, then still 0; 500, 900 gives 900.
                        if (item.expiredTime == 0 ||//lifetime
                                (item.expiredTime > expiredTime && expiredTime != 0)) {
                            expiredTime = item.expiredTime;
                        }
                        Log.d(TAG, "onQueryPurchaseFinished: " + item.item + " " + item.expiredTime + " " + isVip);
                    }
                    VipState vipState = new VipState();
                    vipState.isVip = isVip;
                    vipState.expiredTime = expiredTime;
                    UserSession.getInstance().setVipState(vipState);
                    // An expired or non-vip result turns pro off here, and syncVipExpiry may turn
                    // it back on from the rate grant.
                    ProManager.setPro(vipState.isVipEffective());
                    if (!vipState.isVipEffective()) {
                        syncVipExpiry();
                    }
                }
                EventBus.getDefault().post(new VipValidEvent(0));
            }

            @Override
            public void onError() {
                // The stored purchased state is left untouched on error; only the rate grant is
                // rechecked before -1 is posted.
                syncVipExpiry();
                EventBus.getDefault().post(new VipValidEvent(-1));
            }
        });
    }

    public VipState getEffectiveVip() {
        // Returns the purchased state if it is effective, else an effective rate grant, else the
        // purchased state as stored, which may be null or expired.
        VipState vipState = getStoredVipState();
        VipState rateVipState = getRateVipState();
        if (vipState != null && vipState.isVipEffective()) {
            return vipState;
        } else if(rateVipState != null && rateVipState.isVipEffective()){
            return rateVipState;
        }
        return vipState;
    }

    public VipState getStoredVipState() {
        return UserSession.getInstance().getVipState();
    }

    public boolean isBillingReady() {
        return com.prilaren.wx.wechatpay1.WxPayManager.getInstance().isVip();
    }
    public void bindActivity(Activity activity) {
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().showVipDialog(activity);
    }

    public void purchase(String item) {
        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().setUserInfo(item);
    }

    public void grantVip(boolean isVip, long effectiveTime) {
        VipState vipState = new VipState();
        vipState.isVip = isVip;
        // Expiry is absolute: effectiveTime 86400000 granted at time T expires at T+86400000,
        // while 0 expires at once. ProManager is not updated here.
        vipState.expiredTime = System.currentTimeMillis() + effectiveTime;
        UserSession.getInstance().setRateVipState(vipState);
    }

    public VipState getRateVipState(){
        return UserSession.getInstance().getRateVipState();
    }

    //清除已过期的rate vip，并据此更新pro状态
    private void syncVipExpiry() {
        VipState rateVip = getRateVipState();
        // The expired grant is removed from storage; rateVip still holds it, but it fails the
        // effective check below and adds nothing.
        if (rateVip != null && !rateVip.isVipEffective()) {
            UserSession.getInstance().setRateVipState(null);
        }
        // For example, with pro not unlocked and a grant that expires tomorrow, pro becomes true.
        ProManager.setPro(ProManager.isProUnlocked() || (rateVip != null && rateVip.isVipEffective()));
    }

    private PayCallback wxCallback = new PayCallback() {
        @Override
        public void onUserInfoLoaded() {//login finish
            Log.d(TAG, "onWxLoginSuccess: ");
            UserSession.getInstance().setLoggedIn(true);
            com.prilaren.wx.wechatpay1.WxPayManager.getInstance().getUserInfo();
            // The profile is saved before the success event, so subscribers can read it from
            // UserSession.
            UserSession.getInstance().setUserInfo(com.prilaren.wx.wechatpay1.WxPayManager.getInstance().getUserInfo());
            EventBus.getDefault().post(new WXLoginEvent(0));
        }
        @Override
        public void onLoginFailed() {
            Log.d(TAG, "onWxLoginFail: ");
            UserSession.getInstance().setLoggedIn(false);
            UserSession.getInstance().setUserInfo(null);
            EventBus.getDefault().post(new WXLoginEvent(-1));
        }

        @Override
        public void onLoginSucceeded() {
            Log.d(TAG, "onWxBindSuccess: ");
            EventBus.getDefault().post(new BindWechatEvent(0));

        }

        @Override
        public void onAuthFailed() {
            Log.d(TAG, "onWxBindFail: ");
            EventBus.getDefault().post(new BindWechatEvent(-1));
        }

        @Override
        public void onLogoutSucceeded() {
            Log.d(TAG, "onWxUnBindSuccess: ");
            UserSession.getInstance().setLoggedIn(false);
            UserSession.getInstance().clearVipState();
            UserSession.getInstance().setUserInfo(null);
            // Re-queries VIP after clearing, so pro and VipValidEvent subscribers get the
            // library's current answer.
            refreshVipState();
        }
        @Override
        public void onPaySuccess(String sku) {
            Log.d(TAG, "onPurchaseSuccess: " + sku);
            EventBus.getDefault().post(new PayEvent(0));
        }

        @Override
        public void onPayFailed(String reason) {
            Log.d(TAG, "onPurchaseFail: " + reason);
            EventBus.getDefault().post(new PayEvent(-1));
        }

        @Override
        public void onPayCancelled() {
            Log.d(TAG, "onPurchaseCancel: ");
            // Uses the same -1 as failure, so subscribers cannot tell a cancellation from a
            // failure.
            EventBus.getDefault().post(new PayEvent(-1));
        }

        @Override
        public void onVipItemsLoaded(List<WxVipItem> items) {
            Log.d(TAG, "onQueryPurchaseFinished: " + items);
        }
        @Override
        public void onGoodsLoaded(Map<String, WXPayGoodsBrief> goods) {
            Log.d(TAG, "onQueryGoodDetailFinished: " + goods);
            ProManager.setGoods(goods);
        }
    };
}
