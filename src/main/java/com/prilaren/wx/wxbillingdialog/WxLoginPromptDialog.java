/*
 * Login prompt on layout dialog7 with close and login buttons. Login dismisses the dialog, then
 * starts WxPayManager login, and close only dismisses. It is as wide as the screen less 60 dp, and
 * outside taps leave it open.
 */
package com.prilaren.wx.wxbillingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.wx.wechatpay1.WxPayManager;
import com.ryzenrise.seffct.R;

public class WxLoginPromptDialog extends BaseDialog {
    private TextView closeButton;
    private LinearLayout wxLoginButton;

    public WxLoginPromptDialog(Context context) {
        super(context, R.layout.dialog7, (int) (context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.btn_close);
        wxLoginButton = findViewById(R.id.btn_wxlogin);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses, with no callback to the host.
                dismiss();
            }
        });
        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts login directly without touching any host's billingPending flag, since
                // this dialog keeps only a Context.
                dismiss();
                WxPayManager.getInstance().login();
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }

}
