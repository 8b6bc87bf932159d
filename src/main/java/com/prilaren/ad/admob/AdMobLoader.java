/*
 * Singleton that keeps one AdMob interstitial ad loaded and builds the ad requests the banner
 * handler also uses. init copies the ad, preload and report flags from the AdManager config and
 * creates the interstitial only when ads are enabled. The interstitial loads at once, and it
 * reloads after each close, once any registered close listener has been told. Each request comes
 * from a fresh builder that carries the test device ids.
 */
package com.prilaren.ad.admob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.prilaren.ad.AdManager;
import com.prilaren.ad.context.AdCloseListener;

/**
 * AdMob插页广告加载器
 */
public class AdMobLoader {

    /**
     * Created eagerly, so getInstance never returns null, but the interstitial exists only after
     * init has run with ads enabled.
     */
    private static final AdMobLoader instance = new AdMobLoader();

    // 插页广告
    private InterstitialAd interstitialAd = null;
    // 广告加载失败
    private boolean adFailed;

    private boolean adEnabled = true;
    private boolean preloadEnabled = true;
    private boolean reportEnabled = true;

    private AdCloseListener closeListener;

    public static AdMobLoader getInstance() {
        return instance;
    }

    /**
     * AdManager must already hold its config, since every flag and the unit id are read from it
     * here.
     */
    public void init(Context context){
        adEnabled = AdManager.getInstance().getConfig().isAdEnabled();
        preloadEnabled = AdManager.getInstance().getConfig().isPreloadEnabled();
        reportEnabled = AdManager.getInstance().getConfig().isReportEnabled();
        if (adEnabled) {
            createInterstitial(context);
        }
    }

    public void clearCloseListener() {
        closeListener = null;
    }

    public AdRequest createAdRequest(){
        return buildRequestBuilder().build();
    }

    private void createInterstitial(Context context){
        // 初始化
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(AdManager.getInstance().getConfig().getInterstitialUnitId());
        adFailed = false;
        // Closing an ad triggers a reload, so the next ad is being fetched as soon as the current
        // one is dismissed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                if (closeListener != null) {
                    closeListener.onClosed();
                }
                loadAd();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                // Nothing in this class resets the flag to false except creating a new
                // interstitial.
                adFailed = true;
            }
        });
        loadAd();
    }

    private void loadAd(){
        // Null when init was never called or ads were disabled, and then loading does nothing.
        if(interstitialAd != null){
            interstitialAd.loadAd(buildRequestBuilder().build());
        }
    }

    /**
     * A new builder per call means requests share no state beyond the fixed test device list.
     */
    private AdRequest.Builder buildRequestBuilder(){
        AdRequest.Builder builder = new AdRequest.Builder();

        // 注册AdMob测试设备
        for(String id : AdMobIds.testDeviceIds){
            builder.addTestDevice(id);
        }
        return builder;
    }

}
