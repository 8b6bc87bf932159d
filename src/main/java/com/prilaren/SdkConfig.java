package com.prilaren;

import com.prilaren.feedback.FeedbackVersion;

/**
 * Settings handed to SdkInitializer: ad unit ids and switches, app ids and the feedback version.
 * AdManager keeps it as its ad config; it holds what the ad code and SdkInitializer read.
 */
public class SdkConfig {

    private final String bannerUnitId;
    private final String interstitialUnitId;
    private final boolean adEnabled;
    private final boolean preloadEnabled;
    private final boolean reportEnabled;
    private final FeedbackVersion feedbackVersion;

    public SdkConfig(String bannerUnitId, String interstitialUnitId, String nativeUnitId, String rewardUnitId,
                     boolean adEnabled, boolean preloadEnabled, boolean reportEnabled,
                     String admobAppId, String appId, String appName, String appTag,
                     FeedbackVersion feedbackVersion) {
        this.bannerUnitId = bannerUnitId;
        this.interstitialUnitId = interstitialUnitId;
        this.adEnabled = adEnabled;
        this.preloadEnabled = preloadEnabled;
        this.reportEnabled = reportEnabled;
        this.feedbackVersion = feedbackVersion;
    }

    public String getBannerUnitId() {
        return bannerUnitId;
    }

    public String getInterstitialUnitId() {
        return interstitialUnitId;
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

    public FeedbackVersion getFeedbackVersion() {
        return feedbackVersion;
    }
}
