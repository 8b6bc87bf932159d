/*
 * Builds the SDK configuration and reports which ad app ID is in effect. createAdConfig returns a
 * fixed SdkConfig that always carries the CN feedback version. getManifestAdAppId reads the AdMob
 * application ID meta-data from the app's manifest. buildAdSummary places that manifest value
 * beside the configured ID in a multi-line text.
 */
package com.prilaren.xefx;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.prilaren.SdkConfig;
import com.prilaren.feedback.FeedbackVersion;

public final class AdConfigs {

    /**
     * Every SdkConfig built here gets this feedback version, whatever the build channel.
     */
    private static final FeedbackVersion feedbackVersion = FeedbackVersion.VERSION_CN;

    public static SdkConfig createAdConfig(Context context) {
        ensureContext(context);
        return new SdkConfig(
                "", "", "", "", false, false, false,
                "YOUR_ADMOB_APP_ID",
                "YOUR_APP_ID",
                "seffct",
                "wsb",
                feedbackVersion
        );
    }

    public static String getManifestAdAppId(Context context) {
        String admobAppMetaDataKey = "com.google.android.gms.ads.APPLICATION_ID";
        String admobAppId = null;
        try {
            PackageManager pm = context.getPackageManager();
            // Without GET_META_DATA, info.metaData is not filled in. The method returns null when
            // the package lookup fails or the key is absent.
            ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                admobAppId = info.metaData.getString(admobAppMetaDataKey);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return admobAppId;
    }

    private static void ensureContext(Context context) {
    }

    public static String buildAdSummary(Context context) {
        String manifestAdAppId = getManifestAdAppId(context);
        // When no meta-data is found, string concatenation turns the null into the text "null" on
        // the Manifest line.
        String summary = ""
                + "admobAppId: YOUR_ADMOB_APP_ID\n"
                + "Manifest:   " + manifestAdAppId + "\n"
                + "\n"
                + "admobBannerId: \n"
                + "admobScreenId: \n"
                + "admobNativeId: \n"
                + "\n"
                + "fbBannerId: \n"
                + "fbScreenId: ";
        return summary;
    }
}
