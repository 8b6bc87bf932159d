/*
 * Callback contract for a gift request with four outcomes: success with a response, no record,
 * failure, or cancel.
 */
package com.prilaren.wx.wechatpay1.callback;

import com.prilaren.wx.wechatpay1.bean.WxCodeGiftResponse;

public interface GiftCallback {

    void onSuccess(WxCodeGiftResponse wxCodeGiftResponse);

    void onNoRecord();

    void onFailure();

    void onCancel();
}
