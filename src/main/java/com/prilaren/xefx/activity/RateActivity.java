/*
 * Screen that offers PRO either by buying a monthly or yearly subscription or a one-time purchase,
 * or by rating the app in the store. On create it reads the entry source from the intent, logs
 * enter events, shows fallback prices, and replaces them with billing-reported prices on the UI
 * thread; it also starts a looping star animation. Tapping rate opens the store and stamps the
 * time, and the next resume grants a 30-day trial if the user stayed away long enough. Cancelling
 * a purchase shows a popup whose accept path restarts the monthly subscription. The popup and
 * purchase manager are released when the page finishes or is destroyed.
 */
package com.prilaren.xefx.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.prilaren.texteditassist.bitmap.InsHelper;
import com.prilaren.xefx.App;
import com.prilaren.xefx.analytics.AnalyticsHelper;
import com.prilaren.xefx.dialog.RatePopupDialog;
import com.prilaren.xefx.util.ProTrialStore;
import com.prilaren.xefx.util.PurchaseManager;
import com.prilaren.xefx.util.ThreadUtil;
import com.prilaren.xefx.util.ToastUtil;
import com.ryzenrise.seffct.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 评价换PRO页面
 */

public class RateActivity extends BaseActivity {
    /**
     * Its first five children must be ImageViews, since initStars casts and uses them as the star
     * row.
     */
    @BindView(R.id.ll_star)
    LinearLayout mLlStar;
    /**
     * which page the user entered PRO from
     */
    public int fromPage;

    /**
     * which user behavior made the user enter the PRO page
     */
    public String[] enterEvents;

    /**
     * which user action caused the unlock event
     */
    public String[] unlockEvents;

    /**
     * Filled from the first five children of mLlStar; the initial capacity does not limit the
     * size.
     */
    private List<ImageView> starViews = new ArrayList<>(6);
    /**
     * Set together with rateTime when the store opens; checkRatingReturn reads both on the next
     * resume.
     */
    private boolean hasRated;
    private long rateTime;
    /**
     * Created on the first cancelled purchase and reused for later ones.
     */
    private RatePopupDialog popupDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        ButterKnife.bind(this);

        // "from" defaults to 0 when absent, and the two string arrays are null if not supplied;
        // all three are passed on as they are.
        fromPage = getIntent().getIntExtra("from", 0);
        enterEvents = getIntent().getStringArrayExtra("enterEventStrings");
        unlockEvents = getIntent().getStringArrayExtra("unlockEventStrings");

        /**
         * 数据收集
         */
        ProActivity.sendEnterEvents(fromPage, enterEvents, -1);

        querySkuDetails();
        initStars();

        AnalyticsHelper.logEvent("store",
                "Enter Rate for PRO page");
    }

    private void querySkuDetails() {

        // Fallback prices go in first, so the labels have text even if billing answers late, fails
        // or never answers.
        showDefaultPrices();

        // query subs
        List<String> skuList = new ArrayList<>(2);
        skuList.add("com.ryzenrise.seffct.monthly");
        skuList.add("com.ryzenrise.seffct.yearly");
        // Results arrive through onSubsDetails, which posts to the UI thread before touching
        // views.
        PurchaseManager.getInstance().querySkuDetails("subs", skuList, (result, skuDetails) -> onSubsDetails(result, skuDetails));

        // query inapp
        List<String> skuInappList = new ArrayList<>(1);
        skuInappList.add("com.ryzenrise.seffct.onetime");
        PurchaseManager.getInstance().querySkuDetails("inapp", skuInappList, (result, skuDetails) -> onInappDetails(result, skuDetails));

    }

    /**
     * A null or non-OK result, an empty list or a destroyed activity drops the update and leaves
     * the fallback prices. Otherwise the labels are updated on the UI thread, the only thread
     * allowed to change views.
     */
    private void onSubsDetails(BillingResult result, List<SkuDetails> skuDetails) {
        // 0 means OK
        if (result == null || result.getResponseCode() != 0) {
            return;
        }

        if (skuDetails != null && !skuDetails.isEmpty()) {
            if (isActivityDestroyed()) return;
            ThreadUtil.runOnUiThread(() -> {
                updateSubsPrices(skuDetails);
            });
        }
    }

    /**
     * Subscription and one-time results share updatePrices; this and updateInappPrices only
     * delegate.
     */
    private void updateSubsPrices(List<SkuDetails> skuDetails) {
        updatePrices(skuDetails);
    }

    private void onInappDetails(BillingResult result, List<SkuDetails> skuDetails) {
        // 0 means OK
        if (result == null || result.getResponseCode() != 0) {
            return;
        }

        if (skuDetails != null && !skuDetails.isEmpty()) {
            if (isActivityDestroyed()) return;
            ThreadUtil.runOnUiThread(() -> {
                updateInappPrices(skuDetails);
            });
        }
    }

    private void updateInappPrices(List<SkuDetails> skuDetails) {
        updatePrices(skuDetails);
    }

    /**
     * Matches each SKU by id to its label and formats the store's localized price into that
     * label's string resource, skipping unknown SKUs. Any exception resets all three labels to the
     * fallback prices, including labels already updated in this pass.
     */
    @SuppressLint("DefaultLocale")
    private void updatePrices(List<SkuDetails> skuDetails) {
        try {
            for (SkuDetails skuDetail : skuDetails) {
                String sku = skuDetail.getSku();
                if ("com.ryzenrise.seffct.monthly".equals(sku)) {
                    ((TextView) findViewById(R.id.tv_monthly_price)).setText(String.format(getString(R.string.rate_monthly_price), skuDetail.getPrice()));
                } else if ("com.ryzenrise.seffct.yearly".equals(sku)) {
                    ((TextView) findViewById(R.id.tv_yearly_price)).setText(String.format(getString(R.string.rate_yearly_price), skuDetail.getPrice()));
                } else if ("com.ryzenrise.seffct.onetime".equals(sku)) {
                    ((TextView) findViewById(R.id.tv_onetime_price)).setText(String.format(getString(R.string.rate_onetime_price), skuDetail.getPrice()));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            showDefaultPrices();
        }

    }

    /**
     * Fixed fallback texts, used before billing answers and after an update error.
     */
    private void showDefaultPrices() {
        ((TextView) findViewById(R.id.tv_monthly_price)).setText(String.format(getString(R.string.rate_monthly_price), "$2.99"));
        ((TextView) findViewById(R.id.tv_yearly_price)).setText(String.format(getString(R.string.rate_yearly_price), "$9.99"));
        ((TextView) findViewById(R.id.tv_onetime_price)).setText(String.format(getString(R.string.rate_onetime_price), "$11.99"));
    }


    /**
     * Precondition: the star row has at least five children. The row starts with none lit.
     */
    private void initStars() {
        for (int i = 0; i < 5; i++) {
            starViews.add((ImageView) mLlStar.getChildAt(i));
        }
        setRating(0);
    }

    /**
     * Lights the first count % 6 stars, then schedules the next step after 400 ms, so the row
     * cycles from 0 to 5 lit stars and back; e.g. count 5 lights all five, then 6 % 6 = 0 clears
     * them. The chain stops only when advanceRating finds the activity destroyed.
     */
    private void setRating(int count) {
        int starCount = count % 6;
        for (int i = 0; i < 5; i++) {
            if (i < starCount) {
                starViews.get(i).setImageResource(R.drawable.star_selected);
            } else {
                starViews.get(i).setImageResource(R.drawable.star_default);

            }
        }
        ThreadUtil.postDelayed(() -> advanceRating(starCount), 400L);
    }

    private void advanceRating(int count) {
        // Ends the repeating chain, so posted steps stop touching views once the activity is gone.
        if (isActivityDestroyed()) return;
        setRating(count + 1);
    }

    @OnClick(R.id.btn_rate)
    public void clickRate() {
        AnalyticsHelper.logEvent("store",
                "Rate for PRO_Rate for RPO");
        openStoreRating();
    }

    /**
     * The timestamp and flag are set only if openMarket returns without throwing, so a launch that
     * throws does not count toward the rating check.
     */
    private void openStoreRating() {
        try {
            InsHelper.openMarket(this, 2, App.appContext.getPackageName());
            rateTime = System.currentTimeMillis();
            hasRated = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.ll_montly)
    public void clickMonthly() {
        // Results are ignored once the activity is destroyed or finishing. Success logs the unlock
        // events and closes the page, a failure shows any non-empty message, and a cancel shows
        // the rate popup.
        PurchaseManager.getInstance().subscribe(this, "com.ryzenrise.seffct.monthly", new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean purchaseSuccess, String msg) {
                if (isActivityDestroyed() || isFinishing()) return;
                runOnUiThread(() -> {
                    if (purchaseSuccess) {
                        ProActivity.sendUnlockEvents(fromPage, unlockEvents, -1);
                        // Finishing is checked again inside the posted runnable, because it may
                        // have changed between the callback and the UI-thread run.
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }

            @Override
            public void onPurchaseCancelled() {
                if (isActivityDestroyed() || isFinishing()) return;
                runOnUiThread(() -> {
                    showRatePopup();
                });
            }
        });
        AnalyticsHelper.logEvent("store",
                "Rate for PRO_subscription month");
    }

    @OnClick(R.id.ll_yearly)
    public void clickYearly() {
        // Same handling as the monthly flow, with the yearly subscription id.
        PurchaseManager.getInstance().subscribe(this, "com.ryzenrise.seffct.yearly", new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean purchaseSuccess, String msg) {
                if (isActivityDestroyed() || isFinishing()) return;
                runOnUiThread(() -> {
                    if (purchaseSuccess) {
                        ProActivity.sendUnlockEvents(fromPage, unlockEvents, -1);
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }

            @Override
            public void onPurchaseCancelled() {
                if (isActivityDestroyed() || isFinishing()) return;
                runOnUiThread(() -> {
                    showRatePopup();
                });
            }
        });
        AnalyticsHelper.logEvent("store",
                "Rate for PRO_subscription yearly");
    }

    @OnClick(R.id.ll_one_time)
    public void clickOneTime() {
        // Uses purchase rather than subscribe for the one-time product; the callback handling
        // matches the subscription flows.
        PurchaseManager.getInstance().purchase(this, "com.ryzenrise.seffct.onetime", new PurchaseManager.PurchaseCallback() {
            @Override
            public void onPurchaseResult(boolean purchaseSuccess, String msg) {
                if (isActivityDestroyed() || isFinishing()) return;

                runOnUiThread(() -> {
                    if (purchaseSuccess) {
                        ProActivity.sendUnlockEvents(fromPage, unlockEvents, -1);
                        if (!isFinishing()) {
                            finish();
                        }
                    } else {
                        if (!TextUtils.isEmpty(msg)) {
                            ToastUtil.show(msg);
                        }
                    }
                });
            }

            @Override
            public void onPurchaseCancelled() {
                if (isActivityDestroyed() || isFinishing()) return;

                runOnUiThread(() -> {
                    showRatePopup();
                });
            }
        });
        AnalyticsHelper.logEvent("store",
                "Rate for PRO_subscription one-time");
    }

    /**
     * E.g. opening the store at t=0 and resuming at t=6000 qualifies, while resuming at t=3000
     * does not and clears hasRated, so the user must tap rate again. On success it opens the store
     * once more, marks the app rated, and starts a 30-day trial of 2,592,000,000 ms before
     * closing.
     */
    private void checkRatingReturn() {
        // treat as rated only if the user stayed away for at least 5 seconds
        if (hasRated && System.currentTimeMillis() - rateTime >= 5000) {
            InsHelper.openMarket(this, 2, App.appContext.getPackageName());
            ProTrialStore.setRated();
            // The L suffix keeps the product in long; 2,592,000,000 is beyond int range.
            ProTrialStore.setTrialDuration(30 * 24 * 60 * 60 * 1000L);
            ProTrialStore.startTrial();
            finish();
        } else {
            hasRated = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, when hasRated is still
        // false and nothing is granted.
        checkRatingReturn();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here when finishing frees the popup and billing before onDestroy, which calls
        // the same method again.
        if (isFinishing()) {
            dismissPopupAndRelease();
        }
    }


    /**
     * One dialog is reused, and its callback is set again on each show.
     */
    final void showRatePopup() {
        if (popupDialog == null) {
            popupDialog = new RatePopupDialog(this);
        }
        popupDialog.setCallback((boolean result) -> handlePopupResult(result)).show();
    }

    /**
     * Accepting starts the monthly subscription again, so another cancel brings the popup back.
     */
    private void handlePopupResult(boolean result) {
        if (result) { // try
            clickMonthly();
            AnalyticsHelper.logEvent("store",
                    "Subscription popup_try free");
        } else { // no
            AnalyticsHelper.logEvent("store",
                    "Subscription popup_no");
        }
    }

    @OnClick(R.id.ll_back)
    public void clickBack() {
        finish();
    }

    /**
     * The dialog reference is cleared only if the dialog was showing, while
     * PurchaseManager.release runs on every call, both from onPause while finishing and from
     * onDestroy.
     */
    private void dismissPopupAndRelease() {
        if (popupDialog != null && popupDialog.isShowing()) {
            popupDialog.dismiss();
            popupDialog = null;
        }
        PurchaseManager.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        dismissPopupAndRelease();
        super.onDestroy();
    }
}
