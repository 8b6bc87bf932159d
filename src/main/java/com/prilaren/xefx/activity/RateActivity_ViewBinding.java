/*
 * Connects RateActivity to its views inside a source view. One LinearLayout is stored in the
 * activity's mLlStar field. Five other views get debounced click listeners that call the matching
 * click method on the activity. unbind() undoes this by clearing the activity reference, the field
 * and each listener, and a second call throws IllegalStateException.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

public class RateActivity_ViewBinding implements Unbinder {
    /**
     * Also acts as the bound flag: it is non-null from construction until unbind() runs.
     */
    private RateActivity activity;

    private View tvRate;
    private View llMonthly;
    private View rlYearly;
    private View rlOnetime;
    private View ivBack;

    public RateActivity_ViewBinding(final RateActivity activity, View source) {
        this.activity = activity;
        // If the id is missing or the view is not a LinearLayout, ButterKnife fails here, and the
        // quoted description names the failing binding in the error.
        activity.mLlStar = Utils.findRequiredViewAsType(source, R.id.ll_star, "field 'mLlStar'", LinearLayout.class);

        tvRate = Utils.findRequiredView(source, R.id.tv_rate, "method 'clickRate'");
        // The debouncing listener drops repeat clicks that arrive in quick succession, so a fast
        // double tap does not call clickRate twice.
        tvRate.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.clickRate();
            }
        });

        llMonthly = Utils.findRequiredView(source, R.id.ll_monthly, "method 'clickMonthly'");
        llMonthly.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.clickMonthly();
            }
        });

        rlYearly = Utils.findRequiredView(source, R.id.rl_yearly, "method 'clickYearly'");
        rlYearly.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.clickYearly();
            }
        });

        rlOnetime = Utils.findRequiredView(source,R.id.rl_onetime, "method 'clickOneTime'");
        rlOnetime.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.clickOneTime();
            }
        });

        ivBack = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        ivBack.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                activity.clickBack();
            }
        });
    }

    @Override
    public void unbind() {
        // Copied to a local so the activity's field can still be cleared after this.activity is
        // set to null.
        RateActivity target = this.activity;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Cleared before anything else, so any later unbind() call takes the throw branch
            // above.
            this.activity = null;
            target.mLlStar = null;
            this.tvRate.setOnClickListener(null);
            this.tvRate = null;
            this.llMonthly.setOnClickListener(null);
            this.llMonthly = null;
            this.rlYearly.setOnClickListener(null);
            this.rlYearly = null;
            this.rlOnetime.setOnClickListener(null);
            this.rlOnetime = null;
            this.ivBack.setOnClickListener(null);
            this.ivBack = null;
        }
    }
}
