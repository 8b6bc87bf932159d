/*
 * Shows a membership purchase screen and starts purchases through WxPayManager; it can add a
 * rate-the-app panel and a feature-promotion panel on top of the base VIP buttons. onCreate reads
 * the source number and the analytics event pairs from the Intent. It then inflates whichever
 * panels apply, which sets rateMode and proMode, and only after that fills in prices, because
 * those flags decide which TextViews get them. A purchase click shows a loading dialog, turns off
 * the three base VIP buttons and records the product ID. The PayEvent, delivered on the main
 * thread by EventBus, hides the dialog, turns the buttons back on and logs unlock analytics.
 * Events arrive only between onStart and onStop, and onStop also grants VIP time once the user has
 * chosen to rate the app.
 */
package com.prilaren.xefx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.wx.wechatpay1.bean.WXPayGoodsBrief;
import com.prilaren.wx.wxbillingdialog.BaseBillingActivity;
import com.prilaren.xefx.adapter.ProAdAdapter;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.analytics.StringPair;
import com.prilaren.xefx.config.FeatureFlags;
import com.prilaren.xefx.dialog.LoadingCancelDialog;
import com.prilaren.xefx.util.AppConfigUtil;
import com.prilaren.xefx.util.ProManager;
import com.prilaren.xefx.util.ScreenUtil;
import com.prilaren.xefx.util.UiUtils;
import com.prilaren.xefx.util.MemoryUtils;
import com.prilaren.xefx.util.ToastUtil;
import com.prilaren.xefx.view.SmartRecyclerView;
import com.prilaren.xefx.wx.WxPayManager;
import com.prilaren.xefx.wx.event.BindWechatEvent;
import com.prilaren.xefx.wx.event.PayEvent;
import com.prilaren.xefx.wx.event.WXLoginEvent;
import com.prilaren.texteditassist.bitmap.InsHelper;
import com.ryzenrise.seffct.R;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Screen state lives in plain fields set in onCreate and by the click and touch handlers. The
 * static start and tracking methods let other screens open this one and log the same analytics
 * without an instance.
 */
public class ProActivity extends BaseBillingActivity {
    /**
     * Passes empty strings for both events; each becomes a one-element StringPair array, and the
     * tracking loops skip it because TextUtils.isEmpty treats "" as empty.
     */
    public static void start(Activity activity, int fromSource) {
        start(activity, fromSource, "", "");
    }

    /**
     * Wraps each single event string in a one-element array so that every entry point ends in the
     * array overload below.
     */
    public static void start(Activity activity, int fromSource, String enterEvent, String unlockEvent) {
        start(activity, fromSource,
                new StringPair[] {new StringPair(enterEvent)},
                new StringPair[] {new StringPair(unlockEvent)});
    }

    /**
     * StringPair arrays travel as Parcelable array extras, so StringPair must be Parcelable, and
     * onCreate reads them back under these same three keys.
     */
    public static void start(Activity activity, int fromSource, StringPair[] enterEvents, StringPair[] unlockEvents) {
        Intent intent = new Intent(activity, ProActivity.class);
        intent.putExtra("from", fromSource);
        intent.putExtra("enterEventStrings", enterEvents);
        intent.putExtra("unlockEventStrings", unlockEvents);
        activity.startActivity(intent);
    }

    /**
     * Set only by setupProPanel when FeatureFlags is enabled. It chooses the promotion panel's
     * price views, and it sends 1 or 0 as toPro, which selects the "B_" or "A_" analytics prefix.
     */
    private boolean proMode;
    /**
     * Read from the "from" extra, defaulting to 0, which matches no branch in the tracking
     * methods, so only the event pairs get logged.
     */
    private int fromSource;
    /**
     * Held until a successful PayEvent so the caller's unlock events can be logged then; it stays
     * null when the extra is missing or empty.
     */
    private StringPair[] unlockEventStrings;

    /**
     * True once showRatePanel has inflated the rate panel. In updatePrices it takes precedence
     * over proMode when the price TextViews are chosen.
     */
    private boolean rateMode;
    /**
     * Set when the user taps rate-us. onResume then closes the screen, and onStop grants VIP time.
     */
    private boolean rated;

    /**
     * Starts true and is cleared in onCreate. onStop sets it again, which ends the blinking-star
     * chain.
     */
    private boolean stopped = true;

    /**
     * Created lazily by showLoading and reused across purchases; dismissLoading is the only place
     * that releases the reference.
     */
    private LoadingCancelDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro);
        ButterKnife.bind(this);
        // blinkStar stops at once while stopped is true, so it must be cleared before
        // showRatePanel starts the blinking.
        stopped = false;

        fromSource = getIntent().getIntExtra("from", 0);
        // getParcelableArrayExtra returns a Parcelable[] that cannot be cast to StringPair[] as a
        // whole, so each element is cast one by one below.
        Parcelable[] enterEventStrings = getIntent().getParcelableArrayExtra("enterEventStrings");
        Parcelable[] unlockEventStrings = getIntent().getParcelableArrayExtra("unlockEventStrings");

        // Left null when the extra is missing or empty; trackSubscriptionFrom then logs only the
        // source event.
        StringPair[] enterEvents = null;
        if (enterEventStrings != null && enterEventStrings.length > 0) {
            enterEvents = new StringPair[enterEventStrings.length];
            for (int i = 0; i < enterEvents.length; i++) {
                enterEvents[i] = (StringPair) enterEventStrings[i];
            }
        }

        if (unlockEventStrings != null && unlockEventStrings.length > 0) {
            this.unlockEventStrings = new StringPair[unlockEventStrings.length];
            for (int i = 0; i < this.unlockEventStrings.length; i++) {
                this.unlockEventStrings[i] = (StringPair) unlockEventStrings[i];
            }
        }

        // Order matters here. Both panel setups must run before updatePrices, because they inflate
        // the stubs holding the price views and set the mode flags it reads, and setupProPanel
        // must also run before tracking, since proMode decides toPro.
        showRatePanel();
        setupProPanel();
        updatePrices();

        trackSubscriptionFrom(fromSource, enterEvents, proMode ? 1 : 0);
        AnalyticsHelper.logTrimmedEvent("store", "Enter subscription subscription page");
    }

    /**
     * The rate screen's names for the two tracking methods below; its events come as plain strings.
     */
    public static void sendEnterEvents(int fromSource, String[] enterEvents, int toPro) {
        trackSubscriptionFrom(fromSource, toPairs(enterEvents), toPro);
    }

    /**
     * Same conversion as sendEnterEvents, but it logs the unlock variants.
     */
    public static void sendUnlockEvents(int fromSource, String[] unlockEvents, int toPro) {
        trackSubscriptionUnlock(fromSource, toPairs(unlockEvents), toPro);
    }

    /**
     * Returns null for null input, which the tracking methods treat as "no extra events"; null
     * elements are kept and later skipped by the loops.
     */
    private static StringPair[] toPairs(String[] events) {
        if (events == null) {
            return null;
        }
        StringPair[] pairs = new StringPair[events.length];
        for (int i = 0; i < events.length; i++) {
            pairs[i] = new StringPair(events[i]);
        }
        return pairs;
    }

    /**
     * Logs a "store" event named after the numeric source, and a prefixed copy when toPro is 0 or
     * above. For example, fromSource 3 with toPro 1 logs "Subscription_from sky", then
     * "B_Subscription_from sky" with "2.0.0"; a negative toPro logs only the first. Sources
     * outside 1 to 12 log neither.
     */
    public static void trackSubscriptionFrom(int fromSource, StringPair[] enterEvents, int toPro) {
        String prefix = "A_";
        if (fromSource == 1) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from sticker");
            // Any toPro other than 0 takes the "B_" prefix, so callers pass 0 or 1 and use a
            // negative value to skip this event.
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from sticker", "2.0.0");
            }
        } else if (fromSource == 2) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from watercolor");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from watercolor", "2.0.0");
            }
        } else if (fromSource == 3) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from sky");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from sky", "2.0.0");
            }
        } else if (fromSource == 4) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from text");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from text", "2.0.0");
            }
        } else if (fromSource == 6) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from music");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from music", "2.0.0");
            }
        } else if (fromSource == 7) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from filter");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from filter", "2.0.0");
            }
        } else if (fromSource == 5) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from camerafx");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from camerafx", "2.0.0");
            }
        } else if (fromSource == 9) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from layout");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from layout", "2.0.0");
            }
        } else if (fromSource == 8) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from waterflow");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from waterflow", "2.0.0");
            }
        } else if (fromSource == 12) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from example");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from example", "2.0.0");
            }
        } else if (fromSource == 11) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from watermark");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from watermark", "2.0.0");
            }
        } else if (fromSource == 10) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from setting");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from setting", "2.0.0");
            }
        }

        // The per-source events above are logged even when there are no extra events.
        if (enterEvents == null) {
            return;
        }

        // Each non-null pair with a non-empty value is logged on its own under the same category;
        // empty values such as the "" from the short start overloads are skipped.
        for (StringPair enterEvent : enterEvents) {
            if (enterEvent != null && !TextUtils.isEmpty(enterEvent.value)) {
                AnalyticsHelper.logSimpleEvent("国内资源统计", enterEvent.value);
            }
        }
    }

    /**
     * Same source-to-name mapping as trackSubscriptionFrom, with unlock event names. Called on a
     * successful payment and by the rate screen through sendUnlockEvents.
     */
    public static void trackSubscriptionUnlock(int fromSource, StringPair[] unlockEvents, int toPro) {
        String prefix = "A_";

        // Most branches spell the event name with underscores in the prefixed copy and with a
        // space in the "store" copy; the strings must match what the analytics side expects, so
        // change them only together with it.
        if (fromSource == 1) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from sticker unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_sticker_unlock", "2.0.0");
            }
        } else if (fromSource == 2) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from watercolor unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_watercolor_unlock", "2.0.0");
            }
        } else if (fromSource == 3) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from sky unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_sky_unlock", "2.0.0");
            }
        } else if (fromSource == 4) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from text unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_text_unlock", "2.0.0");
            }
        } else if (fromSource == 6) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from music unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_music_unlock", "2.0.0");
            }
        } else if (fromSource == 7) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from filter unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_filter_unlock", "2.0.0");
            }
        } else if (fromSource == 5) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from camerafx unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_camerafx_unlock", "2.0.0");
            }
        } else if (fromSource == 9) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from layout unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_layout_unlock", "2.0.0");
            }
        } else if (fromSource == 8) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from waterflow unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from_waterflow_unlock", "2.0.0");
            }
        } else if (fromSource == 12) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from example_unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from example_unlock", "2.0.0");
            }
        } else if (fromSource == 11) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from watermark_unlock");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from watermark_unlock", "2.0.0");
            }
        } else if (fromSource == 10) {
            AnalyticsHelper.logTrimmedEvent("store", "Subscription_from setting");
            if (toPro >= 0) {
                AnalyticsHelper.logEventWithValues("国内资源统计", (toPro == 0 ? prefix : "B_") + "Subscription_from setting_unlock", "2.0.0");
            }
        }

        // A null array happens when the screen was opened without unlock events, since
        // this.unlockEventStrings then stays null.
        if (unlockEvents == null) {
            return;
        }

        for (StringPair unlockEvent : unlockEvents) {
            if (unlockEvent != null && !TextUtils.isEmpty(unlockEvent.value)) {
                AnalyticsHelper.logSimpleEvent("国内资源统计", unlockEvent.value);
            }
        }
    }

    /**
     * The rate panel appears only when the user is not pro, ProManager asks for the rate offer,
     * and pro is not yet unlocked.
     */
    private void showRatePanel() {
        if (ProManager.isPro() || !ProManager.isToRateAc() || ProManager.isProUnlocked()) {
            return;
        }
        rateMode = true;
        // ViewStub.inflate may run only once per stub, because the stub replaces itself in the
        // layout; this method is called once, from onCreate.
        ViewStub viewStub = findViewById(R.id.stub_rate);
        viewStub.inflate();
        findViewById(R.id.rl_rate_panel).setVisibility(View.VISIBLE);
        // The panel's buttons are bound here by hand, since they exist only after the stub
        // inflates; the four purchase and back buttons reuse the base click methods.
        findViewById(R.id.ll_rate).setOnClickListener(this::onRateUsClicked);
        findViewById(R.id.ll_rate_vip_monthly).setOnClickListener(this::onRateMonthlyClicked);
        findViewById(R.id.rl_rate_vip_yearly).setOnClickListener(this::onRateYearlyClicked);
        findViewById(R.id.rl_rate_vip_onetime).setOnClickListener(this::onRateOneTimeClicked);
        findViewById(R.id.iv_back_rate).setOnClickListener(this::onRateBackClicked);
        View llStar = findViewById(R.id.ll_star);
        // Starts a toggle chain that runs every 500 ms until the activity stops.
        blinkStar(llStar, 0);
        AnalyticsHelper.logSimpleEvent("ratesp_pop");
    }

    /**
     * Marking the user as rated here lets onResume close the screen on return and onStop grant the
     * 30-day VIP.
     */
    private void onRateUsClicked(View view) {
        InsHelper.rateApp(this, 2, getPackageName());
        ProManager.setRated();
        rated = true;
        AnalyticsHelper.logSimpleEvent("ratesp_rateus");
    }

    private void onRateMonthlyClicked(View view) {
        clickVipMonthly();
    }

    private void onRateYearlyClicked(View view) {
        clickVipYearly();
    }

    private void onRateOneTimeClicked(View view) {
        clickVipOneTime();
    }

    private void onRateBackClicked(View view) {
        clickBack();
    }

    /**
     * An even count selects the view and an odd count clears it, so the star flips state every 500
     * ms. The chain ends once stopped is true, and nothing here restarts it.
     */
    private void blinkStar(View view, int count) {
        if (stopped || view == null) {
            return;
        }
        view.setSelected(count % 2 == 0);
        view.postDelayed(() -> blinkStarNext(view, count), 500);
    }

    /**
     * Checks stopped again because it may have been set during the 500 ms delay.
     */
    private void blinkStarNext(View view, int count) {
        if (stopped) {
            return;
        }
        blinkStar(view, count + 1);
    }

    /**
     * True while a finger is on the image list. autoScrollStep checks it and ends the scroll
     * chain, and the touch handlers clear it to start a new chain.
     */
    private boolean scrolling;

    /**
     * Builds the promotion panel only when FeatureFlags is enabled. It fills a sideways-scrolling
     * feature list, styles the privilege texts, sizes the video box to the screen width and starts
     * a looping ad video.
     */
    private void setupProPanel() {
        if (!FeatureFlags.getEnabled()) {
            return;
        }

        proMode = true;

        ViewStub viewStub = findViewById(R.id.stub_pro2);
        viewStub.inflate();

        // Eight items, each a drawable and a string; ProAdAdapter decides how they are shown.
        ProAdAdapter proAdAdapter = new ProAdAdapter();
        proAdAdapter.addItem(R.drawable.vip_list_sticke, getString(R.string.sticker));
        proAdAdapter.addItem(R.drawable.vip_list_sky, getString(R.string.sky));
        proAdAdapter.addItem(R.drawable.vip_list_water, getString(R.string.water_flow));
        proAdAdapter.addItem(R.drawable.vip_list_motion, getString(R.string.camera_fx));
        proAdAdapter.addItem(R.drawable.vip_list_music, getString(R.string.music));
        proAdAdapter.addItem(R.drawable.vip_list_text, getString(R.string.text));
        proAdAdapter.addItem(R.drawable.vip_list_filter, getString(R.string.filter));
        proAdAdapter.addItem(R.drawable.vip_list_layout, getString(R.string.effect));

        SmartRecyclerView rvImages = findViewById(R.id.rv_images);
        // Horizontal layout with fixed size; change animations are turned off on the item
        // animator, which must be a SimpleItemAnimator or the cast throws.
        rvImages.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvImages.setHasFixedSize(true);
        rvImages.setSpeed(0.1f);
        ((SimpleItemAnimator) rvImages.getItemAnimator()).setSupportsChangeAnimations(false);

        rvImages.setAdapter(proAdAdapter);
        // Scrolls the list 1 pixel at a time, starting after 500 ms; touching the list pauses it.
        startAutoScroll(rvImages, 500);
        bindScrollTouch(rvImages);

        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.ll_pro_monthly).setOnClickListener(this::onProMonthlyClicked);
        findViewById(R.id.ll_pro_yearly).setOnClickListener(this::onProYearlyClicked);
        findViewById(R.id.ll_pro_onetime).setOnClickListener(this::onProOneTimeClicked);

        // Each text gets a bold #FFE555 span over its first 4 or 3 characters. If a string is
        // shorter than that range, setSpan throws, the catch logs it, and any later texts keep
        // their plain layout text.
        try {
            findViewById(R.id.ll_privilege).setVisibility(View.VISIBLE);
            TextView tvPrivilegeSticker = findViewById(R.id.tv_privilege_sticker);
            String privilegeStickerText = getString(R.string.pro_privilege_sticker);
            SpannableString spannableString = new SpannableString(privilegeStickerText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE555")), 0, 4,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrivilegeSticker.setText(spannableString);

            TextView tvPrivilegeMusic = findViewById(R.id.tv_privilege_music);
            String privilegeMusicText = getString(R.string.pro_privilege_music);
            spannableString = new SpannableString(privilegeMusicText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE555")), 0, 4,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 4,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrivilegeMusic.setText(spannableString);

            TextView tvPrivilegeSky = findViewById(R.id.tv_privilege_sky);
            String privilegeSkyText = getString(R.string.pro_privilege_sky);
            spannableString = new SpannableString(privilegeSkyText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE555")), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrivilegeSky.setText(spannableString);

            TextView tvPrivilegeAnimation = findViewById(R.id.tv_privilege_animation);
            String privilegeAnimationText = getString(R.string.pro_privilege_animation);
            spannableString = new SpannableString(privilegeAnimationText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE555")), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrivilegeAnimation.setText(spannableString);

            TextView tvPrivilegeEffects = findViewById(R.id.tv_privilege_effects);
            String privilegeEffectsText = getString(R.string.pro_privilege_effects);
            spannableString = new SpannableString(privilegeEffectsText);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE555")), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, 3,
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            tvPrivilegeEffects.setText(spannableString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The container must sit in a LinearLayout, or the cast to LinearLayout.LayoutParams
        // throws.
        RelativeLayout activityRootView = findViewById(R.id.rl_ad_video);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) activityRootView.getLayoutParams();
        layoutParams.width = ScreenUtil.getScreenWidth();
        // Height is width divided by 1.78, about 16:9; a 1080-pixel-wide screen gives 1080 / 1.78
        // = 606.7, cut to 606.
        layoutParams.height = (int) (ScreenUtil.getScreenWidth() * 1.0f / 1.78f);
        activityRootView.setLayoutParams(layoutParams);

        VideoView videoView = findViewById(R.id.view_video);
        // The video comes from a raw resource through a path built by AppConfigUtil.
        String mp4Path = AppConfigUtil.getRawPath(this, R.raw.pro_ad);
        videoView.setVideoPath(mp4Path);
        // Returning true marks the error as handled, so VideoView shows no error dialog and does
        // not call a completion listener; the box simply stays without video.
        videoView.setOnErrorListener(ProActivity::onVideoError);
        // Playback starts only once the player is prepared; see onVideoPrepared.
        videoView.setOnPreparedListener(mp -> onVideoPrepared(videoView, mp));
    }

    private static boolean onVideoError(MediaPlayer mp, int what, int extra) {
        return true;
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onProMonthlyClicked(View view) {
        clickVipMonthly();
    }

    private void onProYearlyClicked(View view) {
        clickVipYearly();
    }

    private void onProOneTimeClicked(View view) {
        clickVipOneTime();
    }

    /**
     * Preparing can finish after the activity is destroyed, so that case returns early. setLooping
     * makes the ad repeat, and a failure to start is only logged.
     */
    private void onVideoPrepared(VideoView videoView, MediaPlayer mp) {
        if (isDestroyed()) {
            return;
        }
        mp.setLooping(true);
        try {
            videoView.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three price texts from ProManager.goodsBrief, keyed by product ID. It does nothing
     * while that map is null, so prices appear only if the data was loaded before this screen
     * opened.
     */
    private void updatePrices() {
        Map<String, WXPayGoodsBrief> goodsBrief = ProManager.goodsBrief;
        if (goodsBrief == null) {
            return;
        }

        // Each view comes from the rate panel when rateMode is set, else from the promotion panel
        // when proMode is set, else from the base layout. The mode flags must already be set,
        // which onCreate's order ensures.
        TextView tvMonthPrice = findViewById(rateMode ? R.id.tv_rate_monthly_price :proMode ? R.id.tv_pro_monthly_price : R.id.tv_vip_monthly_price);
        TextView tvYearPrice = findViewById(rateMode ? R.id.tv_rate_yearly_price :proMode ? R.id.tv_pro_yearly_price: R.id.tv_vip_yearly_price);
        TextView tvOneTimePrice = findViewById(rateMode ? R.id.tv_rate_onetime_price :proMode ? R.id.tv_pro_onetime_price2 : R.id.tv_vip_onetime_price2);

        WXPayGoodsBrief vipMonth = goodsBrief.get("xefx_vip_month_97149f0f98000611");
        WXPayGoodsBrief vipYear = goodsBrief.get("xefx_vip_year_968ea3fafca84d85");
        WXPayGoodsBrief vipForever = goodsBrief.get("xefx_vip_forever_d43332c16e7b8ec8");

        // Prices come as strings and are parsed with Integer.parseInt, so a non-integer value
        // throws.
        int monthPrice = Integer.parseInt(vipMonth.price);
        tvMonthPrice.setText(getString(rateMode ? R.string.month_subscription :R.string.pro_monthly_price, ProManager.formatPrice(monthPrice)));

        // Kept as a float so the per-month figure keeps its fraction. For example, "120" gives 120
        // for the year and 120 / 12 = 10 per month, and only the non-rate text shows the monthly
        // figure.
        float yearPrice = Integer.parseInt(vipYear.price);
        tvYearPrice.setText(rateMode ? getString(R.string.year_subscription, ProManager.formatPrice(yearPrice)) :
                getString(R.string.pro_yearly_price, ProManager.formatPrice(yearPrice), ProManager.formatPrice(yearPrice / 12f)));

        int onetimePrice = Integer.parseInt(vipForever.price);
        tvOneTimePrice.setText(getString(rateMode ? R.string.one_time_purchase_btn :R.string.pro_onetime_price2, ProManager.formatPrice(onetimePrice)));
    }

    /**
     * Scrolls one pixel, then schedules the next step after delay. The first call uses 500 ms,
     * touch release uses 100 ms, and each later step uses 15 ms.
     */
    private void startAutoScroll(SmartRecyclerView rvImages, long delay) {
        if (rvImages == null || isDestroyed() || isFinishing()) {
            return;
        }
        rvImages.scrollBy(1, 0);
        rvImages.postDelayed(() -> autoScrollStep(rvImages), delay);
    }

    /**
     * Ends the chain while a finger holds the list or the activity is going away; otherwise it
     * continues with the 15 ms step.
     */
    private void autoScrollStep(SmartRecyclerView rvImages) {
        if (scrolling || isDestroyed() || isFinishing()) {
            return;
        }
        startAutoScroll(rvImages, 15);
    }

    /**
     * The list's own listener pauses and resumes scrolling. The view_scroller listener resumes it
     * when a finger lifts outside the list's vertical span, because the list then gets no
     * ACTION_UP.
     */
    private void bindScrollTouch(SmartRecyclerView rvImages) {
        rvImages.setOnTouchListener((v, event) -> onRecyclerTouch(rvImages, v, event));
        findViewById(R.id.view_scroller).setOnTouchListener((v, event) -> onScrollerTouch(rvImages, v, event));
    }

    /**
     * Any action other than ACTION_UP counts as holding the list; on ACTION_UP a new chain starts
     * after 100 ms. Returning false leaves the event to the list for normal handling.
     */
    private boolean onRecyclerTouch(SmartRecyclerView rvImages, View v, MotionEvent event) {
        scrolling = event.getAction() != MotionEvent.ACTION_UP;
        if (!scrolling) {
            startAutoScroll(rvImages, 100);
        }
        return false;
    }

    /**
     * Resumes only on ACTION_UP, only while paused, and only when the raw Y lies above getTop or
     * below getBottom of the list. Returning false lets the event continue.
     */
    private boolean onScrollerTouch(SmartRecyclerView rvImages, View v, MotionEvent event) {
        if ((event.getRawY() > rvImages.getBottom() || event.getRawY() < rvImages.getTop()) && scrolling &&
                event.getAction() == MotionEvent.ACTION_UP) {
            scrolling = false;
            startAutoScroll(rvImages, 100);
        }

        return false;
    }

    /**
     * Set by the purchase methods and compared in onWxPaid to pick the unlock event; while it is
     * empty, none of those branches match.
     */
    private String selectedProductId = "";

    /**
     * Bound by ButterKnife to the base monthly button; the rate and promotion panels call it
     * directly as well.
     */
    @OnClick(R.id.ll_vip_monthly)
    public void clickVipMonthly() {
        showLoading(true);
        // Passing true turns the three base buttons off, since setVipButtonsClickable applies the
        // negated value; this blocks a second purchase until onWxPaid or onResume turns them back
        // on.
        setVipButtonsClickable(true);
        WxPayManager.getInstance().purchase("xefx_vip_month_97149f0f98000611");
        selectedProductId = "xefx_vip_month_97149f0f98000611";
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_month");
    }

    @OnClick(R.id.ll_vip_yearly)
    public void clickVipYearly() {
        showLoading(true);
        setVipButtonsClickable(true);
        WxPayManager.getInstance().purchase("xefx_vip_year_968ea3fafca84d85");
        selectedProductId = "xefx_vip_year_968ea3fafca84d85";
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_year");
    }

    @OnClick(R.id.ll_vip_onetime)
    public void clickVipOneTime() {
        showLoading(true);
        setVipButtonsClickable(true);
        WxPayManager.getInstance().purchase("xefx_vip_forever_d43332c16e7b8ec8");
        selectedProductId = "xefx_vip_forever_d43332c16e7b8ec8";
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_onetime");
    }

    /**
     * Applies the negated argument, so true makes the buttons unclickable and false makes them
     * clickable. Only the three base buttons are touched; the panel buttons stay clickable.
     */
    private void setVipButtonsClickable(boolean clickable) {
        findViewById(R.id.ll_vip_monthly).setClickable(!clickable);
        findViewById(R.id.ll_vip_yearly).setClickable(!clickable);
        findViewById(R.id.ll_vip_onetime).setClickable(!clickable);
    }

    /**
     * Returns early while the activity is finishing or destroyed so no dialog is shown or
     * dismissed on a dying window. Hiding leaves the dialog object for reuse.
     */
    private void showLoading(boolean show) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (show) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingCancelDialog(this);
            }
            loadingDialog.show();
        } else {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    /**
     * Runs on the main thread, because it touches views, and only while registered between onStart
     * and onStop. The UI is reset before the result is checked, so a failed payment also leaves
     * the buttons usable.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWxPaid(PayEvent event) {
        showLoading(false);
        setVipButtonsClickable(false);
        // Any non-zero resultCode counts as failure; a toast is shown and no unlock analytics are
        // logged.
        if (event.resultCode != 0) {
            ToastUtil.show(getString(R.string.pay_fail));
            return;
        }
        // After refreshing the VIP state, the source-level unlock events use the same toPro rule
        // as entry: 1 for the promotion panel, otherwise 0.
        WxPayManager.getInstance().refreshVipState();
        trackSubscriptionUnlock(fromSource, unlockEventStrings, proMode ? 1 : 0);
        // Matches the "B_"/"A_" choice in the static tracking methods, so prefixed names here and
        // there share one scheme.
        String prefix = proMode ? "B_" : "A_";
        if ("xefx_vip_month_97149f0f98000611".equals(selectedProductId)) {
            AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_month unlock");
            AnalyticsHelper.logEventWithValues("国内资源统计", prefix + "Subscription_monthly_unlock", "2.0.0");
        } else if ("xefx_vip_year_968ea3fafca84d85".equals(selectedProductId)) {
            AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_year unlock");
            AnalyticsHelper.logEventWithValues("国内资源统计", prefix + "Subscription_yearly_unlock", "2.0.0");
        } else if ("xefx_vip_forever_d43332c16e7b8ec8".equals(selectedProductId)) {
            AnalyticsHelper.logTrimmedEvent("国内微信支付", "VIP_onetime unlock");
            AnalyticsHelper.logEventWithValues("国内资源统计", prefix + "Subscription_onetime_unlock", "2.0.0");
        }
    }

    /**
     * Only resultCode -1 and -2 show a toast; other codes are just logged at error level under the
     * "bindWechat" tag.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWXLogin(WXLoginEvent event) {
        Log.e("bindWechat", "onWXLogin: " + event.resultCode);
        if (event.resultCode == -1) {
            ToastUtil.show(getString(R.string.login_fail));
        } else if (event.resultCode == -2) {
            ToastUtil.show(getString(R.string.net_err));
        }
    }

    /**
     * A non-zero resultCode shows the bind-error toast; zero logs a success event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBindedWechat(BindWechatEvent event) {
        if (event.resultCode != 0) {
            ToastUtil.show(getString(R.string.bind_wx_err));
            return;
        }
        AnalyticsHelper.logTrimmedEvent("国内微信支付", "Profile_wechat success");
    }

    @OnClick(R.id.iv_back)
    public void clickBack() {
        onBackPressed();
    }

    /**
     * Runs on every return to the screen, such as coming back from a payment screen. It turns the
     * base buttons back on and hides the loading dialog even if no PayEvent arrived.
     */
    @Override
    protected void onResume() {
        super.onResume();
        UiUtils.setFullscreenUi(this);
        setVipButtonsClickable(false);
        showLoading(false);
        // Coming back after tapping rate-us hides the rate panel and leaves the screen; the VIP
        // grant itself happens in onStop.
        if (rated) {
            findViewById(R.id.rl_rate_panel).setVisibility(View.GONE);
            onBackPressed();
        }
    }

    /**
     * Registration is paired with the unregister in onStop, so this activity receives EventBus
     * events only while it is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the blinking-star chain at its next check.
        stopped = true;

        // Rating the app grants VIP for 30 days
        if (rated) {
            // The duration is computed as a long: 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms,
            // which is more than int's maximum of 2,147,483,647, so without the L suffix the
            // product would overflow.
            WxPayManager.getInstance().grantVip(true, 30 * 24 * 60 * 60 * 1000L);
            WxPayManager.getInstance().refreshVipState();
        }

        // Unregistering must pair with the register in onStart, or EventBus would keep a reference
        // to this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Unlike showLoading(false), this also drops the dialog reference; it runs only from
     * onDestroy.
     */
    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window.
        dismissLoading();
        super.onDestroy();
        // MemoryUtils.release runs after the activity's own teardown.
        MemoryUtils.getInstance().release();
    }
}
