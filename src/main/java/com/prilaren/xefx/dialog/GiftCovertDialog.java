/*
 * Result dialog shown after a gift code is converted, with its layout chosen by mode. Mode 0 is a
 * logged-in success screen with an OK button; mode 1 is a not-logged-in success screen with login
 * and close buttons; mode 2 is a further screen with login and close buttons. Callers set mode and
 * gift before show(), because onCreate reads both. setupLayout replaces the content view and
 * rebinds the buttons, and close in mode 1 reruns it with mode 2, so the dialog changes screens in
 * place.
 */
package com.prilaren.xefx.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.prilaren.wx.wechatpay1.bean.WxCodeGiftResponse;
import com.prilaren.xefx.util.ToastUtil;
import com.ryzenrise.seffct.R;

public class GiftCovertDialog extends BaseDialog {
    private int mode = 0;
    /**
     * Read only in modes 0 and 1, where it and its goodsId must be non-null, because a switch on a
     * null string throws NullPointerException.
     */
    private WxCodeGiftResponse gift;

    public GiftCovertDialog(Context context) {
        super(context);

    }

    public GiftCovertDialog setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public GiftCovertDialog setGift(WxCodeGiftResponse gift) {
        this.gift = gift;
        return this;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside touches do not close it, but a back press still cancels it because the
        // cancelable default is unchanged.
        setCanceledOnTouchOutside(false);
        setupLayout();
        // Applied after setupLayout, on the window rather than the content view, so a later layout
        // swap keeps the transparent background.
        setTransparentWindow();
    }

    private void setupLayout() {
        int layoutRes = 0;
        switch (mode) {
            case 1: {
                layoutRes = R.layout.dialog_gift_cov_succ_not_login;
                break;
            }
            case 2: {
                layoutRes = R.layout.dialog_gift_prevent_loose;
                break;
            }
            case 0:
            default: {
                // Any unknown mode, for example 5, is stored back as 0 so that showMessage and
                // setupButtons treat it as mode 0.
                mode = 0;
                layoutRes = R.layout.dialog_gift_cov_succ_login;
                break;
            }
        }
        setContentView(layoutRes);

        showMessage();
        setupButtons();
    }

    // 显示不同情况下的显示
    private void showMessage() {
        if (mode == 0 || mode == 1) {
            Context context = getContext();

            // Any goodsId not matched below keeps this default label.
            String giftName = "VIP";
            String goodsId = gift.goodsId;
            switch (goodsId) {
                // 永久VIP
                case "xefx_vip_forever_d43332c16e7b8ec8": {
                    giftName = context.getString(R.string.forever_vip);
                    break;
                }
                // 包年订阅
                case "xefx_vip_year_968ea3fafca84d85": {
                    giftName = context.getString(R.string.yearly_vip);
                    break;
                }
                // 包月订阅
                case "xefx_vip_month_97149f0f98000611": {
                    giftName = context.getString(R.string.monthly_vip);
                    break;
                }

            }

            TextView msgTv = findViewById(R.id.dialog_msg);
            // Both success modes use the same format string, with the gift name as its argument.
            msgTv.setText(context.getString(R.string.convert_suc_login, giftName));
        }
    }

    private void setupButtons() {
        if (mode == 0) {
            // 确定
            findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {

            // 微信登录
            findViewById(R.id.btn_wxlogin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();

                    // Two different WxPayManager classes are used: readiness is checked on one and
                    // login is started on the other. The dialog is already dismissed, and if the
                    // check fails only a toast is shown.
                    if (!com.prilaren.xefx.wx.WxPayManager.getInstance().isBillingReady()) {
                        ToastUtil.show(getContext().getString(R.string.no_wx));
                    } else {
                        com.prilaren.wx.wechatpay1.WxPayManager.getInstance().login();
                    }
                }
            });

            // 关闭
            findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Mode 1 becomes mode 2 and the layout is rebuilt. showMessage skips mode 2,
                    // and setupButtons binds the new layout's login and close buttons, so the next
                    // close dismisses the dialog.
                    if (mode == 1) {
                        // 切换防丢失模式
                        mode = 2;
                        setupLayout();
                    } else {
                        // 关闭该弹窗
                        dismiss();
                    }
                }
            });
        }
    }
}
