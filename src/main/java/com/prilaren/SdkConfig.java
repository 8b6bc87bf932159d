package com.prilaren;

import com.prilaren.feedback.FeedbackVersion;

/**
 * Settings handed to SdkInitializer: ad unit ids and switches, app ids and the feedback version.
 * AdManager keeps it as its ad config.
 */
public class SdkConfig {

    private final String bannerUnitId;
    private final String interstitialUnitId;
    private final String nativeUnitId;
    private final String rewardUnitId;
    private final boolean adEnabled;
    private final boolean preloadEnabled;
    private final boolean reportEnabled;
    private final String admobAppId;
    private final String appId;
    private final String appName;
    private final String appTag;
    private final FeedbackVersion feedbackVersion;

    public SdkConfig(String bannerUnitId, String interstitialUnitId, String nativeUnitId, String rewardUnitId,
                     boolean adEnabled, boolean preloadEnabled, boolean reportEnabled,
                     String admobAppId, String appId, String appName, String appTag,
                     FeedbackVersion feedbackVersion) {
        this.bannerUnitId = bannerUnitId;
        this.interstitialUnitId = interstitialUnitId;
        this.nativeUnitId = nativeUnitId;
        this.rewardUnitId = rewardUnitId;
        this.adEnabled = adEnabled;
        this.preloadEnabled = preloadEnabled;
        this.reportEnabled = reportEnabled;
        this.admobAppId = admobAppId;
        this.appId = appId;
        this.appName = appName;
        this.appTag = appTag;
        this.feedbackVersion = feedbackVersion;
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
    }

    public String getNativeUnitId() {
        return nativeUnitId;
    }

    public String getRewardUnitId() {
        return rewardUnitId;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    public boolean isReportEnabled() {
        return reportEnabled;
    }

    public String getAdmobAppId() {
        return admobAppId;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppTag() {
        return appTag;
    }

    public FeedbackVersion getFeedbackVersion() {
        return feedbackVersion;
    }
}
