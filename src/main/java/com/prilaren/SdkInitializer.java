package com.prilaren;

import android.content.Context;

import com.prilaren.ad.AdManager;
import com.prilaren.feedback.FeedbackManager;

/**
 * Starts the company libraries with one SdkConfig: the ad manager keeps the ad config and the
 * feedback service gets its version.
 */
public class SdkInitializer {

    public static void init(Context context, SdkConfig config) {
        Context appContext = context.getApplicationContext();
        AdManager.getInstance().init(appContext, config);
        FeedbackManager.getInstance().init(appContext, config.getFeedbackVersion());
    }
}
