/*
 * ButterKnife binder that connects SettingActivity to its layout. The constructor looks up each
 * required view under source, casts it into the matching target field, and attaches a
 * DebouncingOnClickListener that forwards taps to a target method. Both the login row and the user
 * info row forward to clickLogin. Every view given a listener is also kept in a private field,
 * because unbind has to remove those listeners after clearing the target's fields. unbind may run
 * once; a second call throws IllegalStateException.
 */
package com.prilaren.xefx.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ryzenrise.seffct.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SettingActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; null marks that bindings are already cleared.
     */
    private SettingActivity target;

    /**
     * A missing id or a view of the wrong type throws, with the quoted field or method text in the
     * message. A layout change that drops or retypes a bound view therefore fails at bind time
     * rather than later.
     */
    public SettingActivity_ViewBinding(SettingActivity target, View source) {
        this.target = target;

        View view;
        // Views with no click handler are fetched and cast in one call.
        target.avatarIv = Utils.findRequiredViewAsType(source, R.id.cv_image, "field 'avatarIv'", CircleImageView.class);
        target.usernameTv = Utils.findRequiredViewAsType(source, R.id.tv_user_name, "field 'usernameTv'", TextView.class);
        target.userLevelTv = Utils.findRequiredViewAsType(source, R.id.tv_user_level, "field 'userLevelTv'", TextView.class);
        target.vipTabLl = Utils.findRequiredViewAsType(source, R.id.ll_vip, "field 'vipTabLl'", LinearLayout.class);
        target.vipEffectiveTv = Utils.findRequiredViewAsType(source, R.id.tv_effective_tip, "field 'vipEffectiveTv'", TextView.class);
        // For a view that is both a field and a click target, lookup and cast are separate steps
        // so the same View can also receive the listener. The description names both the field and
        // the method for the error message.
        view = Utils.findRequiredView(source, R.id.ll_restore, "field 'restoreTabLl' and method 'clickRestore'");
        target.restoreTabLl = Utils.castView(view, R.id.ll_restore, "field 'restoreTabLl'", LinearLayout.class);
        restoreView = view;
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
        // does not run the handler twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRestore();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_login, "field 'loginTabLl' and method 'clickLogin'");
        target.loginTabLl = Utils.castView(view, R.id.ll_login, "field 'loginTabLl'", LinearLayout.class);
        loginView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLogin();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_logout, "field 'logoutLl' and method 'clickLogout'");
        target.logoutLl = Utils.castView(view, R.id.ll_logout, "field 'logoutLl'", LinearLayout.class);
        logoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLogout();
            }
        });
        // Second entry point to clickLogin. It also needs a field, because clickLogin locks and
        // unlocks it through setLoginTabsClickable.
        view = Utils.findRequiredView(source, R.id.ll_user_info, "field 'userInfoTabLl' and method 'clickLogin'");
        target.userInfoTabLl = Utils.castView(view, R.id.ll_user_info, "field 'userInfoTabLl'", LinearLayout.class);
        userInfoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickLogin();
            }
        });
        // The unread badge gets only a field and no click handler.
        target.unreadTv = Utils.findRequiredViewAsType(source, R.id.tv_unread, "field 'unreadTv'", TextView.class);
        // Views bound only to a click method get no target field; the View is kept here only so
        // unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'clickBack'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickBack();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_buy_vip, "method 'clickVip'");
        buyVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickVip();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_gift_code, "method 'clickGiftCode'");
        giftCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickGiftCode();
            }
        });
        // Only the row is bound here; SettingActivity finds the duration label inside it with
        // findViewById.
        view = Utils.findRequiredView(source, R.id.ll_image_duration, "method 'clickDuration'");
        durationView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickDuration();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_privacy, "method 'clickPrivacy'");
        privacyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickPrivacy();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_use_term, "method 'clickTerm'");
        termView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickTerm();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_subscription, "method 'clickSubscription'");
        subscriptionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickSubscription();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_rate, "method 'clickRate'");
        rateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickRate();
            }
        });
        view = Utils.findRequiredView(source, R.id.rl_feedback, "method 'clickFeedback'");
        feedbackView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFeedback();
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_follow_tiktok, "method 'clickFollowTiktok'");
        tiktokView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickFollowTiktok();
            }
        });
    }

    /**
     * A null target means unbind already ran, so a second call throws; clearing this.target right
     * away marks the bindings as cleared.
     */
    @Override
    public void unbind() {
        SettingActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // After this, SettingActivity code must not touch these fields, because they no longer
        // point at views.
        target.avatarIv = null;
        target.usernameTv = null;
        target.userLevelTv = null;
        target.vipTabLl = null;
        target.vipEffectiveTv = null;
        target.restoreTabLl = null;
        target.loginTabLl = null;
        target.logoutLl = null;
        target.userInfoTabLl = null;
        target.unreadTv = null;
        // Each kept view loses its listener before its reference is dropped, so a late tap no
        // longer calls into the activity.
        restoreView.setOnClickListener(null);
        restoreView = null;
        loginView.setOnClickListener(null);
        loginView = null;
        logoutView.setOnClickListener(null);
        logoutView = null;
        userInfoView.setOnClickListener(null);
        userInfoView = null;
        backView.setOnClickListener(null);
        backView = null;
        buyVipView.setOnClickListener(null);
        buyVipView = null;
        giftCodeView.setOnClickListener(null);
        giftCodeView = null;
        durationView.setOnClickListener(null);
        durationView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        termView.setOnClickListener(null);
        termView = null;
        subscriptionView.setOnClickListener(null);
        subscriptionView = null;
        rateView.setOnClickListener(null);
        rateView = null;
        feedbackView.setOnClickListener(null);
        feedbackView = null;
        tiktokView.setOnClickListener(null);
        tiktokView = null;
    }

    /**
     * Kept only so unbind can reach them; each is set in the constructor and nulled in unbind.
     */
    private View restoreView;
    private View loginView;
    private View logoutView;
    private View userInfoView;
    private View backView;
    private View buyVipView;
    private View giftCodeView;
    private View durationView;
    private View privacyView;
    private View termView;
    private View subscriptionView;
    private View rateView;
    private View feedbackView;
    private View tiktokView;
}
