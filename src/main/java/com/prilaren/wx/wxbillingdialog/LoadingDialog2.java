/*
 * Loading dialog on layout dialog1 that plays a looping image animation and reveals a cancel
 * button 3 seconds after each show. Cancel only dismisses it, and outside taps leave it open.
 */
package com.prilaren.wx.wxbillingdialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ryzenrise.seffct.R;

public class LoadingDialog2 extends BaseDialog {
    private ImageView loadingView;
    private TextView cancelButton;

    /**
     * Kept for loading the animation resource in onCreate.
     */
    private Context context;

    public LoadingDialog2(Context context) {
        super(context, R.layout.dialog1, (int) (context.getResources().getDisplayMetrics().widthPixels -
                context.getResources().getDisplayMetrics().density * 60), ViewGroup.LayoutParams.WRAP_CONTENT, false, true);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cancelButton = findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The animation starts each time onCreate runs, which Dialog does once, on the first show.
        loadingView = findViewById(R.id.loading_view);
        // 加载动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_animation);
        // 使用ImageView显示动画
        loadingView.startAnimation(animation);
    }

    @Override
    public void show() {
        super.show();
        // Dialog.show runs onCreate on the first call, so cancelButton is already assigned by this
        // point; the check guards any show that runs before creation.
        if (cancelButton != null) {
            // Posts a fresh 3000 ms reveal on every show, so an earlier show's runnable may reveal
            // the button sooner.
            cancelButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (cancelButton != null) {
                        cancelButton.setVisibility(View.VISIBLE);
                    }
                }
            }, 3000);
        }
    }
}
