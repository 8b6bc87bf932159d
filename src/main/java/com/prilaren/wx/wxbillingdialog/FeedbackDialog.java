/*
 * Three-button dialog on layout dialog4 offering close, retest and feedback. Retest runs a
 * listener set beforehand through setReTestListener. Feedback sets billingPending false on a
 * BaseBillingActivity host before opening the feedback screen, so returning from it does not
 * restart that activity's loading flow.
 */
package com.prilaren.wx.wxbillingdialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilaren.feedback.FeedbackManager;
import com.ryzenrise.seffct.R;

public class FeedbackDialog extends BaseDialog {

    /**
     * Kept as an Activity rather than a Context because both the feedback screen and the
     * billingPending flag need the host activity.
     */
    private Activity activity;
    private TextView closeButton, reTestButton, feedbackButton;

    private View.OnClickListener reTestListener;

    public FeedbackDialog(Activity activity) {
        super(activity, R.layout.dialog4, (int) (activity.getResources().getDisplayMetrics().widthPixels -
                activity.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeButton = findViewById(R.id.btn_close);
        reTestButton = findViewById(R.id.btn_reTesting);
        feedbackButton = findViewById(R.id.btn_feedback);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only dismisses and leaves billingPending untouched, so the host's next
                // resume still runs its loading flow.
                dismiss();
            }
        });

        reTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other buttons, the listener runs before dismiss, while the dialog is
                // still showing.
                if (reTestListener != null) {
                    reTestListener.onClick(v);
                }
                dismiss();
            }
        });

        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Hosts that are not a BaseBillingActivity skip the flag but still get the
                // feedback screen.
                if (activity instanceof BaseBillingActivity) {
                    ((BaseBillingActivity)activity).billingPending = false;
                }
                FeedbackManager.getInstance().openFeedback(activity);
            }
        });
    }

    /**
     * Returns this for chaining. The listener is read at click time, so setting it after show
     * still takes effect.
     */
    public FeedbackDialog setReTestListener(View.OnClickListener reTestListener) {
        this.reTestListener = reTestListener;
        return this;
    }

    @Override
    public void show() {
        super.show();
    }

}
