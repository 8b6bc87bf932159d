/*
 * Settings screen that shows the user's login and VIP state and sends each tapped row to login,
 * restore, gift codes, image duration, legal pages, rating, feedback or an external profile link.
 * Click handlers start work in WxPayManager or open dialogs. Results come back as EventBus events,
 * handled on the main thread, and the login, VIP and restore handlers redraw the views through
 * updateUserUi and updateVipUi when they succeed. The bus is registered only between onStart and
 * onStop, so onResume re-reads the manager state to catch up, unlocks the login tabs and refreshes
 * the unread badge. The loading, subscription and duration dialogs are created on first use and
 * kept.
 */
package com.prilaren.xefx.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.prilaren.debugmenu.DebugMenu;
import com.prilaren.feedback.FeedbackManager;
import com.prilaren.texteditassist.bitmap.InsHelper;
import com.prilaren.wx.wechatpay1.bean.WxUserInfo;
import com.prilaren.xefx.RuntimeState;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.config.ImageDurationPrefs;
import com.prilaren.xefx.databinding.ActivitySettingBinding;
import com.prilaren.xefx.dialog.GiftCodeDialog;
import com.prilaren.xefx.dialog.GiftCovertDialog;
import com.prilaren.xefx.dialog.ImageDurationDialog;
import com.prilaren.xefx.dialog.InteractDialog;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.dialog.SubscriptionInfoDialog;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.util.cache.ConfigManager;
import com.prilaren.xefx.wx.UserSession;
import com.prilaren.xefx.wx.WxPayManager;
import com.prilaren.xefx.wx.bean.VipState;
import com.prilaren.xefx.wx.event.BindWechatEvent;
import com.prilaren.xefx.wx.event.RestoreEvent;
import com.prilaren.xefx.wx.event.VipValidEvent;
import com.prilaren.xefx.wx.event.WXLoginEvent;
import com.ryzenrise.seffct.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends BaseActivity {

    /**
     * Found with findViewById in setupDurationLabel rather than bound by ButterKnife, and
     * rewritten each time the duration dialog closes.
     */
    private TextView durationTv;

    @BindView(R.id.cv_image)
    CircleImageView avatarIv;

    @BindView(R.id.tv_user_name)
    TextView usernameTv;

    @BindView(R.id.tv_user_level)
    TextView userLevelTv;

    @BindView(R.id.ll_vip)
    LinearLayout vipTabLl;

    @BindView(R.id.tv_effective_tip)
    TextView vipEffectiveTv;

    @BindView(R.id.ll_restore)
    LinearLayout restoreTabLl;

    @BindView(R.id.ll_login)
    LinearLayout loginTabLl;

    @BindView(R.id.ll_logout)
    LinearLayout logoutLl;

    @BindView(R.id.ll_user_info)
    LinearLayout userInfoTabLl;

    @BindView(R.id.tv_unread)
    TextView unreadTv;

    private ActivitySettingBinding binding;
    private InteractDialog tipDialog;
    private LoadingCancelDialog loadingDialog;
    private SubscriptionInfoDialog subscriptionDialog;
    private ImageDurationDialog durationDialog;
    // BaseDialog holds its dismiss listener softly, so the screen keeps it.
    private final DialogInterface.OnDismissListener durationDismissListener = this::onDurationDismissed;

    @Override
    protected View inflateView() {
        // Inflates the generated binding for the settings layout and returns its root view.
        binding = ActivitySettingBinding.inflate(getLayoutInflater());
        return binding.getRoot();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The generated SettingActivity_ViewBinding looks up every bound view and throws if a
        // required one is missing, so the layout must already be in place, which is why this runs
        // after super.onCreate; the click handlers and update methods rely on the fields it fills.
        ButterKnife.bind(this);

        setupDurationLabel();

        // Records a visit to this screen under the same category string used by the other payment
        // events here.
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_enter");

        // Attaches the debug menu to the title view; DebugMenu.release in onDestroy is the
        // matching teardown.
        DebugMenu.bindTrigger(findViewById(R.id.tv_setting));
    }

    private void setupDurationLabel() {
        durationTv = findViewById(R.id.tv_image_duration);
        durationTv.setText(ImageDurationPrefs.getImageDuration() + "s");
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        onBackPressed();
    }

    @OnClick(R.id.ll_buy_vip)
    public void clickVip() {
        ProActivity.start(this, 10);
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_VIP");
    }

    /**
     * Redraws the user row only when WxPayManager reports a login, so a logged-out user keeps
     * whatever the user views already show. The VIP views are redrawn on every call, even with a
     * null state.
     */
    private void refreshUserState() {
        if (WxPayManager.getInstance().isLoggedIn()) {
            updateUserUi(WxPayManager.getInstance().getUserInfo());
        }
        updateVipUi(WxPayManager.getInstance().getEffectiveVip());
    }

    /**
     * Derives three outputs from one state: the level label, the expiry tip, and which of the VIP
     * and restore rows is shown. A null or non-effective state gives the common level, an empty
     * tip, the VIP row hidden and the restore row shown. For an effective state with expiry time
     * T, the tip is vip_effective_tip formatted with T. If the state is also forever, the forever
     * string replaces that tip whatever T is.
     */
    private void updateVipUi(VipState vipState) {
        boolean vipEffective = vipState != null && vipState.isVipEffective();

        String emptyLevel = getString(R.string.user_level_commom);
        emptyLevel = vipEffective ? getString(R.string.user_level_vip) : emptyLevel;
        userLevelTv.setText(emptyLevel);

        String vipEffectiveTipShow = vipState != null ? vipState.getVipExpiresTime() : "";
        // An empty expiry stays empty instead of being formatted into the template.
        vipEffectiveTipShow = !vipEffectiveTipShow.equals("") ? String.format(getString(R.string.vip_effective_tip), vipEffectiveTipShow) : vipEffectiveTipShow;
        vipEffectiveTipShow = vipState != null && vipState.isForeverVip() ? getString(R.string.vip_effective_forever) : vipEffectiveTipShow;
        // The tip shows only for an effective VIP, so a forever flag or a leftover expiry date on
        // a non-effective state is blanked here.
        vipEffectiveTipShow = vipEffective ? vipEffectiveTipShow : "";
        vipEffectiveTv.setText(vipEffectiveTipShow);

        // After this call exactly one of the two rows is visible.
        vipTabLl.setVisibility(vipEffective ? View.VISIBLE : View.GONE);
        restoreTabLl.setVisibility(vipEffective ? View.GONE : View.VISIBLE);
    }

    /**
     * A null user puts the views into the logged-out state: the default avatar, the not-logged-in
     * name, the login row shown and the logout row hidden. Otherwise Glide loads the avatar, tied
     * to this activity's lifecycle, and the logout row replaces the login row.
     */
    private void updateUserUi(WxUserInfo userInfo) {
        if (userInfo == null) {
            avatarIv.setImageResource(R.drawable.setting_user_default_image);
            usernameTv.setText(getString(R.string.not_login));
            loginTabLl.setVisibility(View.VISIBLE);
            logoutLl.setVisibility(View.GONE);
        } else {
            Glide.with(this).load(userInfo.avatar).into(avatarIv);
            usernameTv.setText(userInfo.nickname);
            loginTabLl.setVisibility(View.GONE);
            logoutLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by the login row and the user info row. It returns with a toast when billing is not
     * ready, and returns silently when UserSession already reports a login. Otherwise it locks
     * both tabs before starting login, so repeated taps cannot start a second login. onWXLogin
     * unlocks them whatever the result, and so does onResume.
     */
    @OnClick({R.id.ll_login, R.id.ll_user_info})
    public void clickLogin() {
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_wechat");

        if (!WxPayManager.getInstance().isBillingReady()) {
            ToastUtil.show(getString(R.string.no_wx));
            return;
        }

        // This check reads UserSession, while refreshUserState draws the user row from
        // WxPayManager's login state.
        if (UserSession.getInstance().isLoggedIn()) return;

        setLoginTabsClickable(true);
        WxPayManager.getInstance().login();
    }

    // true locks the login tabs while a login is in progress
    private void setLoginTabsClickable(boolean clickable) {
        loginTabLl.setClickable(!clickable);
        userInfoTabLl.setClickable(!clickable);
    }

    /**
     * Result code -1 shows the login-failure toast and -2 the network-error toast. Any other value
     * counts as success: the user row is redrawn from WxPayManager and a VIP refresh is requested.
     * The login tabs are unlocked in every case.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLogin(WXLoginEvent event) {
        Log.e("SettingActivity", "onWXLogin: " + event.resultCode);
        if (event.resultCode == -1) {
            ToastUtil.show(getString(R.string.login_fail));
        } else if (event.resultCode == -2) {
            ToastUtil.show(getString(R.string.net_err));
        } else {
            updateUserUi(WxPayManager.getInstance().getUserInfo());
            WxPayManager.getInstance().refreshVipState();
        }
        setLoginTabsClickable(false);
    }

    /**
     * A non-zero result shows the bind error toast only when UserSession reports a VIP and is
     * silent otherwise. Only a zero result is logged to analytics, and no views change here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindedWechat(BindWechatEvent event) {
        if (event.resultCode != 0) {
            boolean isVip = UserSession.getInstance().isVip();
            if (isVip) ToastUtil.show(getString(R.string.bind_wx_err));
            return;
        }
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_wechat success");
    }

    /**
     * On a zero result, redraws the VIP views from WxPayManager's effective VIP state. A failure
     * is only logged and leaves the current display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipValid(VipValidEvent event) {
        int code = event.resultCode;

        if (code != 0) {
            Log.e("Setting", "onVipValid: fail, resultCode=" + code);
            return;
        }

        VipState vipState = WxPayManager.getInstance().getEffectiveVip();
        updateVipUi(vipState);
    }

    /**
     * Calls WxPayManager.bindWechat, redraws the VIP views from getRateVipState, and resets the
     * user views to the logged-out state locally.
     */
    @OnClick(R.id.ll_logout)
    void clickLogout() {
        WxPayManager.getInstance().bindWechat();
        VipState vipState = WxPayManager.getInstance().getRateVipState();
        updateVipUi(vipState);
        updateUserUi(null);
    }

    /**
     * Hands this activity to WxPayManager.bindActivity; the result is handled in onRestore when a
     * RestoreEvent reaches this screen.
     */
    @OnClick(R.id.ll_restore)
    void clickRestore() {
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_restore");
        WxPayManager.getInstance().bindActivity(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRestore(RestoreEvent event) {
        // The dialog is dismissed before the result code is checked, so a failure closes it too.
        showLoadingDialog(false);

        if (event.resultCode != 0) {
            Log.e("SettingActivity", "onRestore: fail");
            return;
        }

        VipState vipState = WxPayManager.getInstance().getEffectiveVip();
        updateVipUi(vipState);
    }

    /**
     * Creates the dialog on first use and keeps it, so show and dismiss act on the same instance
     * until dismissDialogs drops a showing one.
     */
    private void showLoadingDialog(boolean isShow) {
        if (loadingDialog == null) loadingDialog = new LoadingCancelDialog(this);
        if (isShow) loadingDialog.show();
        else loadingDialog.dismiss();
    }

    @OnClick(R.id.ll_gift_code)
    void clickGiftCode() {
        // A new dialog is built on each tap. Closing it does nothing, and a successful conversion
        // asks WxPayManager to refresh the VIP state. This screen redraws only when a VIP or
        // restore event arrives, or on the next onResume.
        GiftCodeDialog giftCodeDialog = new GiftCodeDialog(this);
        giftCodeDialog.setGiftCodeListener(new GiftCodeDialog.GiftCodeListener() {
            @Override
            public void onClose() {}

            @Override
            public void onGiftConverted(GiftCovertDialog dialog) {
                WxPayManager.getInstance().refreshVipState();
            }
        });
        giftCodeDialog.show();
    }

    @OnClick(R.id.ll_image_duration)
    void clickDuration() {
        // Built once and reused. The dismiss listener is the field this activity holds, and it is
        // attached only at creation.
        if (durationDialog == null) {
            durationDialog = new ImageDurationDialog(this);
            durationDialog.setOnDismissListener(durationDismissListener);
        }
        durationDialog.show();
        AnalyticsHelper.logSimpleEvent("settings_timer");
    }

    /**
     * Runs on every dismissal of the duration dialog. It re-reads ImageDurationPrefs and shows the
     * value as a float, so 5 appears as 5.0s. It then logs the first bucket whose upper bound the
     * value does not exceed: 8.5 is above 6 but not above 10, so settings_timer_10 is logged.
     * Anything above 30 updates the label and logs nothing.
     */
    private void onDurationDismissed(DialogInterface dialog) {
        float duration = ImageDurationPrefs.getImageDuration();
        durationTv.setText(duration + "s");
        if (duration <= 6) {
            AnalyticsHelper.logSimpleEvent("settings_timer_6");
        } else if (duration <= 10) {
            AnalyticsHelper.logSimpleEvent("settings_timer_10");
        } else if (duration <= 15) {
            AnalyticsHelper.logSimpleEvent("settings_timer_15");
        } else if (duration <= 30) {
            AnalyticsHelper.logSimpleEvent("settings_timer_30");
        }
    }

    /**
     * Both legal pages open in WebViewActivity with URLs taken from ConfigManager.
     */
    @OnClick(R.id.ll_privacy)
    void clickPrivacy() {
        WebViewActivity.start(this, ConfigManager.getPrivacyUrl());
    }

    @OnClick(R.id.ll_use_term)
    void clickTerm() {
        WebViewActivity.start(this, ConfigManager.getUserAgreementUrl());
    }

    @OnClick(R.id.ll_subscription)
    void clickSubscription() {
        if (subscriptionDialog == null) {
            subscriptionDialog = new SubscriptionInfoDialog(this);
        }
        subscriptionDialog.show();
    }

    @OnClick(R.id.ll_rate)
    void clickRate() {
        // The app is marked as rated right after the store is asked to open, without any check
        // that it did.
        InsHelper.openMarket(this, 2, getPackageName());
        ProManager.setRated();
        AnalyticsHelper.logTrimmedEvent("settings", "settings_rate");
    }

    @OnClick(R.id.rl_feedback)
    public void clickFeedback() {
        // Opening feedback resets the shared unread count to 0, so the badge disappears the next
        // time onResume calls updateUnreadBadge.
        FeedbackManager.getInstance().openFeedback(this);
        RuntimeState.state = 0;
        AnalyticsHelper.logTrimmedEvent("settings", "settings_feedback");
    }

    @OnClick(R.id.ll_follow_tiktok)
    public void clickFollowTiktok() {
        // The first intent targets one installed app by package. If no activity resolves it, a
        // plain view intent replaces it, which any handler for the URI can take. A failure to
        // start is logged and reported with a toast instead of crashing.
        Uri uri = Uri.parse("https://douyin-profile.example/");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage("com.ss.android.ugc.aweme");
        if (getPackageManager().resolveActivity(intent, 0) == null) {
            intent = new Intent(Intent.ACTION_VIEW, uri);
        }
        try {
            startActivity(intent);
        } catch (Exception e) {
            Log.e("SettingActivity", "clickFollowTiktok: ", e);
            ToastUtil.show("打开抖音失败，请确认已更新到最新版本");
        }
    }

    private void updateUnreadBadge() {
        // Zero or negative counts hide the badge; a positive count such as 3 is shown as the text
        // "3".
        if (RuntimeState.state <= 0) {
            unreadTv.setVisibility(View.GONE);
        } else {
            unreadTv.setVisibility(View.VISIBLE);
            unreadTv.setText("" + RuntimeState.state);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits delivery to the started
        // period, so events posted while the screen is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after the registration in onStart and re-reads manager state to cover results
        // missed while stopped. It also clears a login lock left by a login that never reported
        // back.
        refreshUserState();
        setLoginTabsClickable(false);
        updateUnreadBadge();
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only dialogs that are showing are dismissed and dropped; a created but hidden dialog keeps
     * its reference.
     */
    private void dismissDialogs() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            tipDialog = null;
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (subscriptionDialog != null && subscriptionDialog.isShowing()) {
            subscriptionDialog.dismiss();
            subscriptionDialog = null;
        }
        if (durationDialog != null && durationDialog.isShowing()) {
            durationDialog.dismiss();
            durationDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Showing dialogs are closed before super.onDestroy, and the debug trigger bound in
        // onCreate is released.
        dismissDialogs();

        DebugMenu.release();

        super.onDestroy();
    }
}
