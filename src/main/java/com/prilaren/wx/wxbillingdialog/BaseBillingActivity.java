/*
 * Base activity that, on each resume after the first while billingPending is true, shows a loading
 * dialog and registers a WxPayManager vip callback, then picks a follow-up dialog from the result.
 * The public billingPending flag is shared with dialogs in this package, which set it false before
 * handing off to login or feedback. onCreate clears any registered callback, and onResume sets the
 * flag true only after checking it, so each check sees the value left by the previous resume or by
 * a dialog.
 */
package com.prilaren.wx.wxbillingdialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.prilaren.wx.wechatpay1.ThreadUtils;
import com.prilaren.wx.wechatpay1.UserPrefs;
import com.prilaren.wx.wechatpay1.WxPayManager;
import com.prilaren.wx.wechatpay1.bean.WxVipItem;

import java.util.List;

public class BaseBillingActivity extends AppCompatActivity {
    /**
     * Becomes true at the end of each onResume; dialogs set it false before login or feedback, so
     * the next resume skips the loading flow.
     */
    public boolean billingPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the callback held by the shared manager instance, so results are not delivered to
        // an earlier registration until this activity registers its own.
        WxPayManager.getInstance().setVipCallback(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped on the first resume after creation, because the flag starts false and is only
        // set at the end of this method.
        if (billingPending) {
            LoadingDialog2 loadingDialog = new LoadingDialog2(BaseBillingActivity.this);
            loadingDialog.show();
            // Both callback methods post their work through ThreadUtils.runOnMain before touching
            // dialogs, because Android views must be used on the UI thread.
            WxPayManager.getInstance().setVipCallback(new WxPayManager.VipCallback() {
                @Override
                public void onVipItems(List<WxVipItem> vipItems) {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // A null or empty list ends the flow silently; the loading dialog has
                            // already been dismissed above.
                            if (vipItems == null || vipItems.size() == 0) {
                                return;
                            }
                            // With items but no stored union id, a login offer is shown, and
                            // closing it still leads to a second login prompt; with a union id,
                            // the error dialog is shown instead.
                            if (TextUtils.isEmpty(UserPrefs.getInstance().getUnionId())) {
                                new WxLoginCallbackDialog(BaseBillingActivity.this)
                                        .setCloseListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                WxLoginPromptDialog wxLoginPromptDialog = new WxLoginPromptDialog(BaseBillingActivity.this);
                                                wxLoginPromptDialog.show();
                                            }
                                        })
                                        .setWxLoginListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Cleared before login starts, so the resume that
                                                // follows the login hand-off does not begin another
                                                // loading pass.
                                                billingPending = false;
                                                WxPayManager.getInstance().login();
                                            }
                                        })
                                        .show();
                            } else {
                                ErrorDialog errorDialog = new ErrorDialog(BaseBillingActivity.this);
                                errorDialog.show();
                            }
                        }
                    });
                }

                @Override
                public void onError() {
                    ThreadUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                loadingDialog.dismiss();
                            }
                            // Any error reported by the manager ends in the confirm dialog once
                            // the loading dialog is gone.
                            ConfirmDialog dialog = new ConfirmDialog(BaseBillingActivity.this);
                            dialog.show();
                        }
                    });
                }
            });
        }
        // Set after the check, so this resume only arms the next one. For example, create, then
        // resume (flag false, nothing shown, now true), then resume again (loading dialog shown).
        billingPending = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
