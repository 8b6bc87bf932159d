/*
 * Owns one AdMob banner AdView inside a RelativeLayout container found by id in an activity or
 * view. loadBanner checks that AdManager is initialized and the container exists, resumes any
 * existing ad view and, when ads are enabled, requests an ad. The ad view is created once, centred
 * at 320x50 dp and left invisible until a load succeeds. destroy detaches and releases it, and the
 * next loadBanner builds a fresh one.
 */
package com.prilaren.ad.admob.banner;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.admob.AdMobLoader;
import com.prilaren.library.R;
import com.prilaren.utils.AppContext;

public class BannerAdHandler {

    /**
     * Null when the layout has no layout_admob_banner_ad view; loadBanner then logs and returns
     * before anything touches it.
     */
    private RelativeLayout bannerContainer;
    private AdSize adSize = AdSize.BANNER;
    private AdView adView = null;

    public BannerAdHandler(Activity activity) {
        bannerContainer = activity.findViewById(R.id.layout_admob_banner_ad);
    }

    public BannerAdHandler(View rootView) {
        bannerContainer = rootView.findViewById(R.id.layout_admob_banner_ad);
    }

    public void setAdVisibility(int visibility) {
        if(adView != null){
            adView.setVisibility(visibility);
        }
    }

    /**
     * Order matters: the initialization check comes first because the config read later lives in
     * AdManager.
     */
    public void loadBanner() {

        if (!AdManager.getInstance().isInitialized()) {
            Log.e("BannerAdHandler", "AdManager没有完成初始化");
            return;
        }

        if (bannerContainer == null) {
            Log.e("BannerAdHandler", "R.id.layout_admob_banner_ad为空!");
            return;
        }

        if(adView != null){
            adView.resume();
        }

        // Runs on every call, so each resume sends a new ad request even when an ad is already
        // showing.
        loadIfEnabled();
    }

    public void pauseBanner() {
        if(adView != null){
            adView.pause();
        }
    }

    /**
     * The listener is cleared before the view is nulled, so its callbacks cannot reach a null
     * adView afterwards.
     */
    public void destroy(){
        if(adView != null){
            if(adView.getParent() != null){
                ((ViewGroup)adView.getParent()).removeView(adView);
            }
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    private void loadIfEnabled(){
        if(AdManager.getInstance().getConfig().isAdEnabled()){
            createAdView();
        }
    }

    private void createAdView(){
        if(adView == null){
            // Built from AppContext.context instead of the hosting activity.
            adView = new AdView(AppContext.context);
            adView.setAdUnitId(AdManager.getInstance().getConfig().getBannerUnitId());
            adView.setAdSize(adSize);
            adView.setAdListener(adListener);
            adView.setLayoutParams(createLayoutParams());

            bannerContainer.addView(adView);
            // Kept invisible until onAdLoaded, so an empty container shows only its background.
            adView.setVisibility(View.INVISIBLE);
        }

        AdRequest adRequest = AdMobLoader.getInstance().createAdRequest();
        adView.loadAd(adRequest);
    }

    private RelativeLayout.LayoutParams createLayoutParams() {
        // The 320x50 dp box matches the AdSize.BANNER dimensions used for the ad.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                dpToPx(320), dpToPx(50)
        );
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        return params;
    }

    public int dpToPx(float dpValue) {
        final float scale = AppContext.context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: with density 2.75, 50 dp gives 137.5 + 0.5 = 138.0, so 138
        // px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * A failed load hides the view again, so an earlier ad is not left showing after a failed
     * refresh.
     */
    private AdListener adListener = new AdListener() {

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            adView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAdFailedToLoad(int i) {
            super.onAdFailedToLoad(i);
            adView.setVisibility(View.INVISIBLE);
        }
    };

}
