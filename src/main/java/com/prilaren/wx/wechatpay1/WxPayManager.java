/*
 * Facade for WeChat login, VIP queries and orders; it forwards calls to the WxPayManager2
 * singleton and reads stored user data from UserPrefs. init should run before the other calls: it
 * initializes WxPayManager2 and UserPrefs with the context, then starts a goods fetch.
 * showVipDialog shows a loading dialog and starts a records query. It then picks a follow-up
 * dialog on the main thread from the result and the stored union ID. getUserInfo turns the stored
 * WeChat info JSON back into a WxUserInfo.
 */
package com.prilaren.wx.wechatpay1;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.fasterxml.jackson.core.type.TypeReference;
import com.prilaren.utils.JsonUtils;
import com.prilaren.wx.wechatpay1.bean.WxUserInfo;
import com.prilaren.wx.wechatpay1.bean.WxVipItem;
import com.prilaren.wx.wxbillingdialog.ConfirmCallbackDialog;
import com.prilaren.wx.wxbillingdialog.ConfirmDialog;
import com.prilaren.wx.wxbillingdialog.FeedbackDialog;
import com.prilaren.wx.wxbillingdialog.LoadingDialog2;
import com.prilaren.wx.wxbillingdialog.WxLoginFeedbackDialog;

import java.io.IOException;
import java.util.List;

public class WxPayManager {

    /**
     * The holder class defers creating the singleton until getInstance first touches it, and class
     * initialization makes that creation happen once.
     */
    private static class InstanceHolder {
        private static final WxPayManager instance = new WxPayManager();
    }

    public void init(Context context){
        WxPayManager2.getInstance().init(context);
        UserPrefs.getInstance().init(context);
        refreshVipStatus();
    }

    public void setPayListener(WxPayManager2.PayCallback payCallback){
        WxPayManager2.getInstance().setCallback(payCallback);
    }

    public static WxPayManager getInstance(){
        return InstanceHolder.instance;
    }

    /**
     * 调起微信登录
     */
    public void login(){
        WxPayManager2.getInstance().requestWeChatLogin();
    }

    /**
     * 登出
     */
    public void logout(){
        WxPayManager2.getInstance().logout();
    }

    /**
     * 刷新vip信息
     */
    public void refreshVipStatus(){
        WxPayManager2.getInstance().fetchGoods();
    }

    /**
     * Passes the callback to queryRecords; showVipDialog relies on this call to obtain its
     * results.
     */
    public void setVipCallback(VipCallback vipCallback){
        WxPayManager2.getInstance().queryRecords(vipCallback);
    }

    public void setUserInfo(String itemID){
        WxPayManager2.getInstance().createOrder(itemID);
    }


    /**
     * Receives the results of a VIP records query. onVipItems may get null or an empty list, which
     * showVipDialog treats as having no VIP items.
     */
    public interface VipCallback{
        void onVipItems(List<WxVipItem> vipItems);
        void onError();
    }

    public void showVipDialog(final Activity activity) {
        final LoadingDialog2 dialog = new LoadingDialog2(activity);
        dialog.show();
        WxPayManager.getInstance().setVipCallback(new WxPayManager.VipCallback() {

            @Override
            public void onVipItems(final List<WxVipItem> vipItems) {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // With no union ID and no items, WxLoginFeedbackDialog is shown. With a
                        // union ID but no items, FeedbackDialog is shown, and its retest restarts
                        // the whole flow. Any non-empty list shows ConfirmCallbackDialog whatever
                        // the union ID.
                        if (dialog != null) dialog.dismiss();
                        if (TextUtils.isEmpty(UserPrefs.getInstance().getUnionId())) {
                            if (vipItems == null || vipItems.size() == 0) {
                                new WxLoginFeedbackDialog(activity).show();
                            } else {
                                new ConfirmCallbackDialog(activity).show();
                            }
                        } else {
                            if (vipItems == null || vipItems.size() == 0) {
                                new FeedbackDialog(activity).setReTestListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Re-entering showVipDialog opens a fresh loading dialog
                                        // and starts a fresh query with a new callback.
                                        showVipDialog(activity);
                                    }
                                }).show();
                            } else {
                                new ConfirmCallbackDialog(activity).show();
                            }
                        }
                    }
                });

            }

            @Override
            public void onError() {
                ThreadUtils.runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // The error path also dismisses the loading dialog before showing
                        // ConfirmDialog.
                        if (dialog != null) dialog.dismiss();
                        new ConfirmDialog(activity).show();
                    }
                });
            }
        });
    }
    /**
     * 是否是vip用户
     */
    public boolean isVip(){
        return WxPayManager2.getInstance().isWeChatInstalled();
    }

    public WxUserInfo getUserInfo(){
        WxUserInfo wxUserInfo = null;
        try {
            // Parse failures are printed and leave the result null, so callers must handle a null
            // WxUserInfo.
            wxUserInfo = JsonUtils.fromJson(UserPrefs.getInstance().getWeixinInfo(), new TypeReference<WxUserInfo>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return wxUserInfo;
    }
}
