package com.prilaren.ad;

import android.content.Context;

import com.prilaren.SdkConfig;
import com.prilaren.ad.admob.AdMobLoader;

/**
 * Holds the ad config from SdkConfig. Ads load only when the config enables them.
 */
public class AdManager {

    private static final AdManager instance = new AdManager();

    private Context context;
    private SdkConfig config;

    public static AdManager getInstance() {
        return instance;
    }

    private AdManager() {
    }

    public void init(Context context, SdkConfig config) {
        this.context = context;
        this.config = config;
    }

    public boolean isInitialized() {
        return config != null;
    }

    public SdkConfig getConfig() {
        return config;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Called when an ad screen goes away: drops the interstitial close listener it may have set.
     */
    public void release() {
        AdMobLoader.getInstance().clearCloseListener();
    }
}
