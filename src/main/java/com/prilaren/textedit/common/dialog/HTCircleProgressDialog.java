/*
 * Shows a non-cancelable dialog with a circular progress indicator, an optional tips line and an
 * optional banner ad, in immersive full-screen mode. Views are bound in onCreate, which runs on
 * the first show, so progress calls made before that are dropped by null checks. show or
 * showWithAd starts the indicator from zero. Callers then push values through setProgressPercent
 * or setProgress, and HTCircleProgressView never lets the value go down. The banner is created and
 * loaded in onStart, paused in onStop and destroyed in dismiss.
 */
package com.prilaren.textedit.common.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.prilaren.ad.admob.banner.BannerAdHandler;
import com.prilaren.textedit.ResourceIds;
import com.prilaren.texteditassist.billing.BillingManager;

public class HTCircleProgressDialog extends SafeDialog {

    @BindView(ResourceIds.ViewIds.circleProgressView)
    HTCircleProgressView HTCircleProgressView;
    @BindView(ResourceIds.ViewIds.tvProgress)
    TextView tvProgress;
    @BindView(ResourceIds.ViewIds.tvTips)
    TextView tvTips;
    @BindView(ResourceIds.ViewIds.tvSize)
    TextView tvSize;
    @BindView(ResourceIds.ViewIds.btnCancel)
    public TextView btnCancel;
    @BindView(ResourceIds.ViewIds.adBanner)
    View adBanner;

    private BannerAdHandler adHelper;
    private String tips;
    private boolean showAd;
    private int progressPercent;
    private CancelListener cancelListener;

    public HTCircleProgressDialog(Context context) {
        this(context, null, false);
    }

    /**
     * Back key and outside touches cannot close the dialog; the cancel button or an explicit
     * dismiss closes it.
     */
    public HTCircleProgressDialog(Context context, String tips, boolean showAd) {
        super(context, ResourceIds.StyleIds.DialogHasPadding);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        this.tips = tips;
        this.showAd = showAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds.LayoutIds.ht_dialog_features_progress);
        ButterKnife.bind(this);
        updateContent();
        // Applied once the content view exists; show applies it again after the window is visible.
        hideSystemUi(getWindow().getDecorView());
    }

    private void hideSystemUi(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            rootView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                            | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }

    private void updateContent() {
        // A null or empty tips string hides the line entirely rather than leaving a blank gap.
        if (TextUtils.isEmpty(tips)) {
            tvTips.setVisibility(View.GONE);
        } else {
            tvTips.setVisibility(View.VISIBLE);
            tvTips.setText(tips);
        }
        // Hands the percentage label to the progress view, which rewrites it on every draw.
        HTCircleProgressView.setTvProgress(tvProgress);
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    @OnClick(ResourceIds.ViewIds.btnCancel)
    public void clickCancel() {
        // With a listener set, closing is left to the listener; without one the button simply
        // dismisses.
        if (cancelListener != null) {
            cancelListener.onCancel(this);
        } else {
            dismiss();
        }
    }

    public void setProgress(float progress) {
        if (HTCircleProgressView != null) {
            HTCircleProgressView.setProgress(progress);
        }
    }

    public void setProgressPercent(int progressPercent) {
        this.progressPercent = progressPercent;
        // Converts a whole percentage to the view's 0–1 fraction, e.g. 50 becomes 0.5f.
        setProgress(progressPercent / 100f);
    }

    @Override
    public void show() {
        // The window is non-focusable while it is added and the immersive flags are applied, then
        // made focusable again, so it does not gain focus before the system bars are hidden.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideSystemUi(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (HTCircleProgressView != null) {
            // Resets the indicator to zero and starts the automatic animation unless
            // manualProgress is set.
            HTCircleProgressView.startProgress();
        }
    }

    public void showWithAd(boolean showAd) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideSystemUi(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        if (HTCircleProgressView != null) {
            // A true argument turns off the automatic animation, so the ring moves only through
            // setProgress calls.
            HTCircleProgressView.manualProgress = showAd;
            HTCircleProgressView.startProgress();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The handler is created at most once per dialog, and only when ads were requested and the
        // billing check fails; later starts reload the same banner.
        if (showAd && adHelper == null && !BillingManager.getInstance().isAvailable(2)) {
            adHelper = new BannerAdHandler(adBanner);
        }
        if (adHelper != null) {
            adHelper.loadBanner();
        }
    }

    @Override
    protected void onStop() {
        if (adHelper != null) {
            adHelper.pauseBanner();
        }
        super.onStop();
    }

    @Override
    public void dismiss() {
        if (adHelper != null) {
            adHelper.destroy();
        }
        super.dismiss();
    }

    @Override
    public boolean isShowing() {
        // A window whose decor view is hidden counts as not showing. SafeDialog.show and dismiss
        // consult this override, so such a dialog can be shown again while a dismiss on it is
        // skipped.
        return super.isShowing() && getWindow() != null && getWindow().getDecorView().getVisibility() == View.VISIBLE;
    }

    public interface CancelListener {
        void onCancel(HTCircleProgressDialog dialog);
    }
}
