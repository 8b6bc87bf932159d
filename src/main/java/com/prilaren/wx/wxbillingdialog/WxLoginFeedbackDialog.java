/*
 * Dialog on layout dialog5 offering close, login and feedback. Login and feedback both set
 * billingPending false on a BaseBillingActivity host, then start WxPayManager login or open the
 * feedback screen. Close only dismisses and leaves the flag as it was.
 */
package com.prilaren.wx.wxbillingdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilaren.feedback.FeedbackManager;
import com.prilaren.wx.wechatpay1.WxPayManager;
import com.ryzenrise.seffct.R;

public class WxLoginFeedbackDialog extends BaseDialog {

    /**
     * Kept as an Activity because the feedback screen and the billingPending flag both need the
     * host activity.
     */
    private Activity activity;
    private TextView closeButton, feedbackButton;
    private LinearLayout wxLoginButton;

    public WxLoginFeedbackDialog(Activity activity) {
        super(activity, R.layout.dialog5, (int) (activity.getResources().getDisplayMetrics().widthPixels -
                activity.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.btn_close);
        wxLoginButton = findViewById(R.id.btn_wxlogin);
        feedbackButton = findViewById(R.id.btn_feedback);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves billingPending set, so the host's next resume still runs its loading
                // flow.
                dismiss();
            }
        });

        wxLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Cleared before login so the resume that follows the login hand-off does not
                // start another loading pass; hosts of other types skip this step.
                if (activity instanceof BaseBillingActivity) {
                    ((BaseBillingActivity)activity).billingPending = false;
                }
                WxPayManager.getInstance().login();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Same flag reset as the login button, here before the feedback screen opens.
                if (activity instanceof BaseBillingActivity) {
                    ((BaseBillingActivity)activity).billingPending = false;
                }
                FeedbackManager.getInstance().openFeedback(activity);
            }
        });
    }

    @Override
    public void show() {
        super.show();
    }
}
